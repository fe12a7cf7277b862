package ec.edu.espe.datamanager.utils;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

/**
 * The static fields belong to this class alone, so it never shares a client with MongoDBManager;
 * the last openConection sets the collection that read, update, delete and create use.
 */
public class MongoOperation implements NSQLDBManager {

    /*This is the database that it's going to be used */
    private static BasicDBObject document;
    private static DBCollection collections;
    private static DB BaseData;
    private static MongoClient mongoC;

    /**
     * Unlike the static fields, col is per instance and is assigned only through setCol.
     */
    private MongoCollection col;

    static {
        // The delete filter is shared by the whole class; each delete replaces it with a filter on
        // its own field alone.
        MongoOperation.document = new BasicDBObject();
    }

    @Override
    public boolean openConection(String nameCollection) {
        //Database string connection
        MongoClientURI mongoCUri = new MongoClientURI(
                System.getProperty("mongodb.uri", "mongodb+srv://<user>:<password>@cluster0.example/PrototypeVirtualID?retryWrites=true&w=majority"));
        // The client of the previous openConection is closed before it is replaced, so none is
        // left open.
        if (MongoOperation.getMongoC() != null) {
            MongoOperation.getMongoC().close();
        }
        MongoOperation.setMongoC(new MongoClient(mongoCUri));
        MongoOperation.setBaseData(MongoOperation.getMongoC().getDB("PrototypeVirtualID"));
        MongoOperation.setCollections(MongoOperation.getBaseData().getCollection(nameCollection));
        this.setCol(MongoOperation.getMongoC().getDatabase("PrototypeVirtualID").getCollection(nameCollection));
        return true;
    }

    @Override
    public boolean closeConection() {
        // openConection must have run first, or getMongoC() returns null and this throws
        // NullPointerException.
        MongoOperation.getMongoC().close();
        return true;
    }

    /*This is the method that is going to returns the list of elements of the database
    and prints it onto console*/
    @Override
    public boolean read() {
        //It's going to get all the elements
        DBCursor cursor = MongoOperation.getCollections().find();

        //It's going to check if they are elements
        while (cursor.hasNext()) {
            //It's going to print all the elements on the collection
            System.out.println(cursor.next());
        }
        return cursor.numSeen() > 0;

    }

    /*This is the method that is going to create an object into the database, 
    it needs the object an the collection name*/
    @Override
    public boolean save(String data, String table) {
        boolean saved = false;
        openConection(table);
        Document register = null;
        try {
            // Malformed JSON makes Document.parse throw, and the catch reports that as false.
            register = Document.parse(data);
            saved = true;
        } catch (Exception ex) {
            saved = false;
        }

        try {
            if (register != null) {
                this.getCol().insertOne(register);
            }
        } finally {
            // The connection is closed whether or not parsing or the insert succeeded.
            closeConection();
        }
        return saved;
    }

    /*This is the method that is going to update an object into the database
    it needs the query the old string and the new string oof the register*/
    @Override
    public boolean update(String field, String oldData, String newData) {
        // For update("color", "red", "blue"), the filter is {color: "red"} and the change is
        // {$set: {color: "blue"}}; the document's other fields are kept.
        BasicDBObject query = new BasicDBObject();

        //It's going to get an old object
        query.put(field, oldData);
        BasicDBObject newDocument = new BasicDBObject();
        newDocument.put(field, newData);
        BasicDBObject updateObject = new BasicDBObject();
        //Then is going to updat the information whit the new one
        updateObject.put("$set", newDocument);
        // The legacy two-argument update changes at most the first match and inserts nothing when
        // no document matches.
        MongoOperation.getCollections().update(query, updateObject);
        return true;
    }

    /* This is the method that is going to delete a object from the database
    it needs the field and the String of the element that is going to be deleted*/
    @Override
    public boolean delete(String field, String DataToDelete) {
        //It's going to get the register in order to delete it
        MongoOperation.setDocument(new BasicDBObject(field, DataToDelete));
        //It's going to delete the register
        MongoOperation.getCollections().remove(MongoOperation.getDocument());
        //At the end it's going to close the Database
        MongoOperation.getMongoC().close();
        // This returns true however many documents matched, and it closes the shared client,
        // so openConection must run again before the next call.
        return true;
    }

    /* This is the method that is going to delete a object from the database by its "ID" field
    it needs the String of the element that is going to be deleted*/
    public boolean delete(String DataToDelete) {
        return delete("ID", DataToDelete);
    }

    //This is the method why adds a register to a collection, if the collection does not exists It's going
    // to create it.
    public static boolean create(DBObject object) {
        //It's going to create the register into the Collection
        MongoOperation.getCollections().insert(object);
        //At the end it's going to close the Database
        MongoOperation.getMongoC().close();
        return true;
    }

    /**
     * @return the document
     */
    public static BasicDBObject getDocument() {
        return document;
    }

    /**
     * @param aDocument the document to set
     */
    public static void setDocument(BasicDBObject aDocument) {
        document = aDocument;
    }

    /**
     * @return the collections
     */
    public static DBCollection getCollections() {
        return collections;
    }

    /**
     * @param aCollections the collections to set
     */
    public static void setCollections(DBCollection aCollections) {
        collections = aCollections;
    }

    /**
     * @return the BaseData
     */
    public static DB getBaseData() {
        return BaseData;
    }

    /**
     * @param aBaseData the BaseData to set
     */
    public static void setBaseData(DB aBaseData) {
        BaseData = aBaseData;
    }

    /**
     * @return the mongoC
     */
    public static MongoClient getMongoC() {
        return mongoC;
    }

    /**
     * @param aMongoC the mongoC to set
     */
    public static void setMongoC(MongoClient aMongoC) {
        mongoC = aMongoC;
    }

    /**
     * @return the col
     */
    public MongoCollection getCol() {
        return col;
    }

    /**
     * @param col the col to set
     */
    public void setCol(MongoCollection col) {
        this.col = col;
    }
}
