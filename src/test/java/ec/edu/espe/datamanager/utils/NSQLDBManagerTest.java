/*
 * Checks that MongoDBManager and MongoOperation behave alike: JUnit runs every test once per row
 * of managers(), each time with that row's instance and its static create. One server, client and
 * database serve all runs. The managers find the server through the mongodb.uri property, while
 * the tests seed and inspect that same database directly through their own client. The database is
 * dropped before each test, because the manager instances of a row are reused by every test of
 * that row.
 */
package ec.edu.espe.datamanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Projections;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import ec.edu.espe.datamanager.controller.Persistance;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.bson.Document;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/*
 * The operations of both NSQLDBManager implementations, against mongo-java-server, the in-memory
 * stand-in for MongoDB, started in-process on a free port
 */
@RunWith(Parameterized.class)
public class NSQLDBManagerTest {

    private static MongoServer server;
    private static MongoClient client;
    /**
     * The database the managers write to, reached through the test's own client so that results
     * can be checked without going through the code under test.
     */
    private static MongoDatabase database;

    private final NSQLDBManager manager;
    /**
     * The row's static create, held as a function because a static method can't be called through
     * the NSQLDBManager instance.
     */
    private final Function<DBObject, Boolean> create;

    public NSQLDBManagerTest(String name, NSQLDBManager manager, Function<DBObject, Boolean> create) {
        this.manager = manager;
        this.create = create;
    }

    @Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // managers() is called once, so each instance here is shared by all tests of its row.
        return Arrays.asList(
                new Object[]{"MongoDBManager", new MongoDBManager(),
                    (Function<DBObject, Boolean>) MongoDBManager::create},
                new Object[]{"MongoOperation", new MongoOperation(),
                    (Function<DBObject, Boolean>) MongoOperation::create});
    }

    @BeforeClass
    public static void startServer() {
        NSQLDBManagerTest.server = new MongoServer(new MemoryBackend());
        // bind() with no argument picks a free port and returns the address actually bound.
        InetSocketAddress address = NSQLDBManagerTest.server.bind();
        String uri = "mongodb://" + address.getHostString() + ":" + address.getPort();
        // Set before any test runs, so every openConection in the managers reaches this server.
        System.setProperty("mongodb.uri", uri);
        NSQLDBManagerTest.client = new MongoClient(new MongoClientURI(uri));
        NSQLDBManagerTest.database = NSQLDBManagerTest.client.getDatabase("PrototypeVirtualID");
    }

    @AfterClass
    public static void stopServer() {
        NSQLDBManagerTest.client.close();
        NSQLDBManagerTest.server.shutdownNow();
        // Cleared so that later test classes don't reach the server that was just shut down.
        System.clearProperty("mongodb.uri");
    }

    @Before
    public void dropDatabase() {
        NSQLDBManagerTest.database.drop();
    }

    private static void seed(String collection, Document... documents) {
        NSQLDBManagerTest.database.getCollection(collection).insertMany(Arrays.asList(documents));
    }

    private static List<Document> stored(String collection) {
        // The _id field is left out so that expected documents built without one compare equal.
        return NSQLDBManagerTest.database.getCollection(collection).find()
                .projection(Projections.excludeId()).into(new ArrayList<>());
    }

    private static Document person(String name, String color) {
        return new Document("name", name).append("color", color);
    }

    @Test
    public void createInsertsIntoTheOpenCollection() {
        manager.openConection("People");
        assertTrue(create.apply(new BasicDBObject("name", "Ana")));
        assertEquals(Arrays.asList(new Document("name", "Ana")), stored("People"));
    }

    @Test(expected = IllegalStateException.class)
    public void closeConectionClosesTheClient() {
        manager.openConection("People");
        // The test passes only if closeConection returns true and the read that follows throws
        // IllegalStateException.
        assertTrue(manager.closeConection());
        manager.read();
    }

    @Test
    public void saveStoresParsedDocumentsAndRefusesMalformedJson() {
        assertTrue(manager.save("{\"name\":\"Ana\",\"color\":\"red\"}", "People"));
        assertTrue(manager.save("{\"name\":\"Luis\",\"age\":30}", "People"));
        // A cut-off JSON text must return false and store nothing, as the two-element list below
        // shows.
        assertFalse(manager.save("{\"name\":", "People"));
        assertEquals(Arrays.asList(person("Ana", "red"), new Document("name", "Luis").append("age", 30)),
                stored("People"));
    }

    @Test
    public void readPrintsEveryDocumentAndAnswersWhetherThereWasOne() {
        seed("People", person("Ana", "red"), person("Luis", "green"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output, with autoflush on, so the lines that read prints can be
        // counted.
        System.setOut(new PrintStream(printed, true));
        try {
            manager.openConection("People");
            assertTrue(manager.read());
            String lines = printed.toString();
            // Two seeded documents must give exactly two printed lines.
            assertEquals(2, lines.split("\n").length);
            assertTrue(lines.contains("Ana") && lines.contains("Luis"));
            printed.reset();
            // An empty collection must make read return false and print nothing.
            manager.openConection("Empty");
            assertFalse(manager.read());
            assertEquals("", printed.toString());
        } finally {
            System.setOut(out);
            // Restores standard output even when an assertion fails, so later tests still print
            // normally.
            manager.closeConection();
        }
    }

    @Test
    public void updateSetsTheFieldOfTheFirstMatchInTheOpenCollection() {
        seed("Pets", person("Ana", "red"), person("Luis", "green"), person("Eva", "red"));
        manager.openConection("Pets");
        // Only the first match changes: Ana becomes blue while Eva, also red, keeps her color.
        assertTrue(manager.update("color", "red", "blue"));
        manager.closeConection();
        assertEquals(Arrays.asList(person("Ana", "blue"), person("Luis", "green"), person("Eva", "red")),
                stored("Pets"));
    }

    @Test
    public void eachDeleteMatchesOnItsOwnFieldAlone() {
        seed("People", person("Ana", "red"), person("Luis", "green"), person("Eva", "blue"));
        // Calls delete through the Persistance type, which the manager type is assignable to.
        Persistance persistance = manager;
        manager.openConection("People");
        assertTrue(persistance.delete("name", "Ana"));
        manager.openConection("People");
        // If this delete still required name Ana as well, Luis would remain; only Eva may be left.
        assertTrue(persistance.delete("color", "green"));
        assertEquals(Arrays.asList(person("Eva", "blue")), stored("People"));
    }

    @Test
    public void deleteByIdAfterADeleteByField() {
        // Skips the MongoDBManager row, since only MongoOperation has the one-argument delete.
        assumeTrue(manager instanceof MongoOperation);
        MongoOperation operation = (MongoOperation) manager;
        seed("People", new Document("ID", "1").append("name", "Ana"), new Document("ID", "2").append("name", "Luis"),
                new Document("ID", "3").append("name", "Eva"));
        operation.openConection("People");
        operation.delete("name", "Ana");
        operation.openConection("People");
        // Deletes by the ID field after a delete by name, so the list must end with Eva alone.
        assertTrue(operation.delete("2"));
        assertEquals(Arrays.asList(new Document("ID", "3").append("name", "Eva")), stored("People"));
    }
}
