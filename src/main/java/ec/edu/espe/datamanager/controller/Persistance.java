package ec.edu.espe.datamanager.controller;

/*
 * This is the Interface of the Persistance class it is going to contain 
 * the operations that the Database managers are going to implement
 */
public interface Persistance {

    /*The list of elements of the database*/
    public boolean read();

    /*Adds an object into the database*/
    public boolean save(String data, String table);

    /*Updates an objet from the database*/
    public boolean update(String field, String oldData, String newData);

    /*Deletes an objet from the database*/
    public boolean delete(String field, String dataToDelete);
}
