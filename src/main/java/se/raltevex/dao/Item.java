package se.raltevex.dao;

/**
 * Id and name accessors shared by list entries such as Industry.
 */
public interface Item {
    int getId();
    String getName();
}
