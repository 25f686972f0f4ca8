/*
 * Robolectric tests of CheckoutHelper's file, XML and delayed-queue helpers. setUp registers a
 * fake content provider under the picked.test authority and a png MIME mapping. Each file test
 * then gives CheckoutHelper either a file URI or the PICKED content URI and checks the returned
 * path, the copy's bytes, or the refusal. PickedFiles.dataPath and DelayedItemNode's queue are
 * static, so setUp resets dataPath and the queue test rebuilds head's chain itself.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import timing.DelayedItemNode;

@RunWith(RobolectricTestRunner.class)
public class CheckoutHelperTest {

    /** Serves one picked file's _data column (when set), display name and type. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Static, so tests can set it without a provider instance; when null, a _data query gets
         * an empty cursor, which sends CheckoutHelper to its copy path.
         */
        static String dataPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the first projected column is checked: a _display_name query gets report.PNG,
            // and any other column gets dataPath.
            if (projection[0].equals("_display_name")) {
                cursor.addRow(new Object[]{"report.PNG"});
            } else if (dataPath != null) {
                cursor.addRow(new Object[]{dataPath});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, the type that setUp maps to the png extension.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Served by PickedFiles, whose authority setUp registers; it has readable bytes only after
     * pickedContent runs.
     */
    private static final Uri PICKED = Uri.parse("content://picked.test/files/1");

    private Activity activity;

    @Before
    public void setUp() {
        // Gives the helpers a cache directory and a content resolver to work with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(PickedFiles.class, "picked.test");
        // Robolectric's MimeTypeMap starts empty, so the mapping between png and image/png must be
        // added.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // dataPath is static, so a value left by an earlier test would otherwise leak into this
        // one.
        PickedFiles.dataPath = null;
    }

    private void pickedContent() {
        // The supplier makes a fresh stream on each open, so every resolveFilePath copy reads all
        // seven bytes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(PICKED,
                () -> new ByteArrayInputStream("PNGDATA".getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void resolveFilePathGivesThePathOrACopy() throws IOException {
        pickedContent();
        CheckoutHelper helper = new CheckoutHelper();
        // A file URI returns its path without going through the resolver.
        assertEquals("/sdcard/Download/a.pdf", helper.resolveFilePath(activity, Uri.parse("file:///sdcard/Download/a.pdf")));

        PickedFiles.dataPath = "/sdcard/DCIM/report.png";
        // When the provider has a _data column, that path comes back unchanged.
        assertEquals("/sdcard/DCIM/report.png", helper.resolveFilePath(activity, PICKED));

        PickedFiles.dataPath = null;
        // Without _data the content is copied into a file directly inside the cache directory.
        String copy = helper.resolveFilePath(activity, PICKED);
        assertEquals(activity.getCacheDir(), new File(copy).getParentFile());
        assertEquals("PNGDATA", read(copy));

        // With the int constructor the copy goes into a subdirectory of the cache directory and is
        // named report.png, even though the provider reports report.PNG.
        String chosen = new CheckoutHelper(7).resolveFilePath(activity, PICKED);
        File file = new File(chosen);
        assertEquals("report.png", file.getName());
        assertEquals(activity.getCacheDir(), file.getParentFile().getParentFile());
        assertEquals("PNGDATA", read(chosen));
    }

    @Test
    public void pathErrorsAreRefusedOrGiveNull() throws IOException {
        File dir = activity.getCacheDir();
        try {
            // A ../ segment resolves outside dir, so validation refuses the path with
            // IllegalArgumentException.
            CheckoutHelper.validateFilePath(new File(dir, "../escape.txt").getPath(), dir.getCanonicalPath());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // a/b/..x.pdf comes out as _x.pdf, with neither the slashes nor the double dot surviving.
        assertEquals("_x.pdf", CheckoutHelper.sanitizeFileName("a/b/..x.pdf"));

        // pickedContent is not called here, so opening the stream fails, and both variants return
        // null instead of throwing.
        assertNull(new CheckoutHelper(7).resolveFilePath(activity, PICKED));
        assertNull(new CheckoutHelper().resolveFilePath(activity, PICKED));
    }

    @Test
    public void parseXmlGivesTheDocumentOrNull() {
        // A well-formed document comes back parsed; an unclosed tag gives null rather than an
        // exception.
        assertEquals("Esign", CheckoutHelper.parseXml("<Esign responseUrl=\"x\"/>").getDocumentElement().getTagName());
        assertNull(CheckoutHelper.parseXml("<Esign"));
    }

    @Test
    public void pollDelayedItemTakesTheDueNodeOrWaits() throws InterruptedException {
        DelayedItemNode due = new DelayedItemNode();
        DelayedItemNode later = new DelayedItemNode();
        // due is already due and later is due 5 ms from now, so the first poll takes due and
        // leaves later queued.
        due.deadline = System.nanoTime();
        later.deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(5);
        // Rebuilds head's chain directly, because the queue is static and shared with any other
        // user.
        DelayedItemNode.head.next = due;
        due.next = later;
        // Both fields are set because emptyWaitNanos does not follow emptyWaitMillis; 20 ms keeps
        // the empty-queue wait short.
        DelayedItemNode.emptyWaitMillis = 20;
        DelayedItemNode.emptyWaitNanos = TimeUnit.MILLISECONDS.toNanos(20);
        // The poll waits on the lock's condition, and Condition.await requires the lock to be held
        // by the caller.
        DelayedItemNode.lock.lock();
        try {
            assertSame(due, CheckoutHelper.pollDelayedItem());
            // The taken node is unlinked: its next is cleared and head now points past it.
            assertNull(due.next);
            assertSame(later, DelayedItemNode.head.next);

            // later is not due yet, so this poll gives null and leaves it at the front; the poll
            // after it takes later, so its deadline has passed by then.
            assertNull(CheckoutHelper.pollDelayedItem());
            assertSame(later, DelayedItemNode.head.next);
            assertSame(later, CheckoutHelper.pollDelayedItem());

            long start = System.nanoTime();
            // With the queue empty, the poll returns head itself after waiting at least
            // emptyWaitNanos, here 20 ms.
            assertSame(DelayedItemNode.head, CheckoutHelper.pollDelayedItem());
            assertTrue(System.nanoTime() - start >= DelayedItemNode.emptyWaitNanos);
        } finally {
            DelayedItemNode.lock.unlock();
        }
    }
}
