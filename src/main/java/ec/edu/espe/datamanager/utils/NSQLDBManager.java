package ec.edu.espe.datamanager.utils;

import ec.edu.espe.datamanager.controller.Persistance;

/*
 * This is the interface of the NSQLManager it's going to be implemented by the diferents NSQLManager
 * example MongoDataBase
 */
public interface NSQLDBManager extends Persistance {

    /*Opens the connection whit an specific collection */
    public boolean openConection(String nameCollection);

    /*Close the connection whit the current collection */
    public boolean closeConection();

}
