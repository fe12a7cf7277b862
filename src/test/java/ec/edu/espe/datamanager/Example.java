/*
 * Runs every operation of both managers against a live server and prints each return value, so the
 * two classes can be compared by eye. A shared routine drives save, read, update and delete
 * through the NSQLDBManager type. main then adds the static create and the calls that only one
 * class has. Before each create, read and delete, main calls openConection again, so the call that
 * follows has its collection set.
 */
package ec.edu.espe.datamanager;

import com.mongodb.BasicDBObject;

import ec.edu.espe.datamanager.utils.MongoDBManager;
import ec.edu.espe.datamanager.utils.MongoOperation;
import ec.edu.espe.datamanager.utils.NSQLDBManager;

/*
 * A caller of every operation, through both managers; it prints what each call returns.
 * The server is the one that the system property mongodb.uri names.
 */
public class Example {

    public static void main(String[] args) {
        MongoDBManager manager = new MongoDBManager();
        Example.saveReadUpdateDelete(manager, "ExampleManager");
        // create is static and takes no collection name, so it depends on this openConection to
        // aim it at ExampleManager.
        manager.openConection("ExampleManager");
        System.out.println("create: " + MongoDBManager.create(new BasicDBObject("ID", "3").append("name", "Eva")));
        manager.openConection("ExampleManager");
        System.out.println("read: " + manager.read());
        System.out.println("closeConection: " + manager.closeConection());

        MongoOperation operation = new MongoOperation();
        Example.saveReadUpdateDelete(operation, "ExampleOperation");
        operation.openConection("ExampleOperation");
        System.out.println("create: " + MongoOperation.create(new BasicDBObject("ID", "3").append("name", "Eva")));
        operation.openConection("ExampleOperation");
        // This one-argument delete exists only on MongoOperation, which is why it is called here
        // and not in the shared routine.
        System.out.println("delete ID 1: " + operation.delete("1"));
        operation.openConection("ExampleOperation");
        System.out.println("read: " + operation.read());
        System.out.println("closeConection: " + operation.closeConection());
    }

    /**
     * save names its collection itself, while read, update and delete use the collection given to
     * openConection; hence the open that comes after the saves.
     */
    private static void saveReadUpdateDelete(NSQLDBManager manager, String collection) {
        System.out.println("== " + manager.getClass().getSimpleName() + ", collection " + collection);
        System.out.println("save: " + manager.save("{\"ID\":\"1\",\"name\":\"Ana\",\"color\":\"red\"}", collection));
        System.out.println("save: " + manager.save("{\"ID\":\"2\",\"name\":\"Luis\",\"color\":\"green\"}", collection));
        // A cut-off JSON text, printed to show what save returns when parsing fails.
        System.out.println("save malformed: " + manager.save("{\"ID\":", collection));
        System.out.println("openConection: " + manager.openConection(collection));
        System.out.println("read: " + manager.read());
        System.out.println("update color red to blue: " + manager.update("color", "red", "blue"));
        System.out.println("read: " + manager.read());
        System.out.println("delete name Luis: " + manager.delete("name", "Luis"));
    }
}
