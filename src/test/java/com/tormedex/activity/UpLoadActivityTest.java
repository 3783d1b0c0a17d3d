/*
 * Tests the local file import screen. It covers listing a storage folder, checking a txt book and
 * importing it to the shelf, a media-index scan with its cancel path, a folder-walk scan inside an
 * sdcard1 folder, and a bulk delete. Each test first empties the screen's static start folder
 * through reflection and then writes its own files. Background tasks post their results back to
 * the main looper, so idleUntil polls a condition while idling it. MediaIndex is registered under
 * the MediaStore authority so that scans query it, and its static semaphore lets a test hold a
 * query open.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.adapter.FileUploadAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.AddToShelfDialog;
import com.tormedex.utils.BookDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class UpLoadActivityTest {

    /** idles the main looper until the condition holds (background tasks post back to it) */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of 50 ms; the final assertion fails the test if the condition still
        // does not hold.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * the folder the screen starts in, without the books and folders other tests left there: a static of
     * UpLoadActivity, kept from the first test that loads the class (on a device the external storage
     * folder never changes; here each test has its own)
     */
    private static File storageFolder() throws Exception {
        // The field is private and static, so it is made accessible and read with a null instance.
        Field field = UpLoadActivity.class.getDeclaredField("STORAGE_FOLDER");
        field.setAccessible(true);
        File dir = new File((String) field.get(null));
        dir.mkdirs();
        // Hidden entries are kept and everything else is deleted. Files.walk sorted in reverse
        // order visits children before their parent, because File.delete removes only empty
        // directories.
        for (File left : dir.listFiles()) {
            if (!left.isHidden()) {
                Files.walk(left.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        return dir;
    }

    @Test
    public void importsACheckedTxtFileToTheShelf() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = storageFolder();
        final File txt = new File(root, "三国.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("第一回 宴桃园豪杰三结义".getBytes("UTF-8"));
        out.close();
        // A non-txt file sits beside the book, so the count of one row below shows that it is
        // filtered out.
        new File(root, "notes.doc").createNewFile();

        final UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_upload_search_lv);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // only the book is listed; tap it to check it
        final FileUploadAdapter adapter = (FileUploadAdapter) list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // Position 0 and id 0 reach the click listener, which checks the row.
        list.performItemClick(row, 0, 0);
        // The add button shows the checked count in parentheses: (1) after this tap, and (0) again
        // once the import has cleared the checks.
        assertEquals("加入书架(1)", ((Button) activity.findViewById(R.id.button_upload_add_book)).getText().toString());

        activity.findViewById(R.id.button_upload_add_book).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "导入成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Imported files are stored under their path as the book id. The name drops the .txt
        // extension, and the current chapter is "0" at position 0.
        BookInfo book = BookDbUtil.getBookInfo(activity, txt.getPath());
        assertNotNull(book);
        assertEquals(1, BookDbUtil.getShelfBooks(activity).size());
        assertEquals("三国", book.bookname);
        CatelogInfo chapter = BookDbUtil.getCurrentCatelog(activity, txt.getPath());
        assertEquals("0", chapter.catelogid);
        assertEquals(0, chapter.currentPos);
        assertTrue(chapter.isAvailable());
        // the wait dialog came and went, and nothing is left checked
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddToShelfDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加入书架(0)", ((Button) activity.findViewById(R.id.button_upload_add_book)).getText().toString());
    }

    /** the device's media index: every query answers the one file it was given, once the gate lets it */
    public static class MediaIndex extends ContentProvider {
        /**
         * Both fields are static, so the path set by a test and the gate are shared by every query
         * the provider answers.
         */
        static String path;
        static Semaphore gate = new Semaphore(1);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Acquire and then release straight away: with one permit the query passes through;
            // with none it blocks until the test releases, and releasing again returns the permit
            // for later queries.
            gate.acquireUninterruptibly();
            gate.release();
            MatrixCursor cursor = new MatrixCursor(projection);
            // MatrixCursor.addRow needs exactly one value per projected column, so the caller's
            // projection must ask for six columns in this order.
            cursor.addRow(new Object[] { 1, "found", path, "text/plain", 1, 0 });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void scanListsTheTxtFilesTheMediaIndexKnowsAndPreviousGoesBackToTheFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(storageFolder(), "Download");
        dir.mkdirs();
        File txt = new File(dir, "found.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("x".getBytes());
        out.close();
        MediaIndex.path = txt.getPath();
        // Creating the provider under MediaStore.AUTHORITY makes the screen's content queries for
        // media reach MediaIndex.
        Robolectric.buildContentProvider(MediaIndex.class).create(MediaStore.AUTHORITY);

        final UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_upload_search_lv);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // the storage root lists its folder; the scan lists the file found under it
        activity.findViewById(R.id.title_right).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // The scan's result list replaces the folder listing, and its single entry is the file the
        // index reported.
        assertEquals("found.txt", ((FileUploadAdapter) list.getAdapter()).getFiles().get(0).getFileName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // previous leaves the results for the storage root the scan ran in
        activity.findViewById(R.id.textview_upload_previous).performClick();
        assertEquals("文件夹", ((TextView) activity.findViewById(R.id.txtExplorerModel)).getText().toString());
        assertEquals("Download", ((FileUploadAdapter) list.getAdapter()).getFiles().get(0).getFileName());

        // a scan cancelled before the index answers leaves alone the folder view shown meanwhile
        MediaIndex.gate = new Semaphore(0);
        activity.findViewById(R.id.title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_localupload_dialog_cancal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.textview_upload_previous).performClick();
        // Releasing the gate lets the blocked query finish. The poll then waits for the task to be
        // FINISHED, proving that its late result did not replace the single Download row.
        MediaIndex.gate.release();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.fileSearchAsyTask.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Download", ((FileUploadAdapter) list.getAdapter()).getFiles().get(0).getFileName());
    }

    @Test
    public void scanInAnSdcard1FolderWalksItsTreeForTxtFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(storageFolder(), "sdcard1/books");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "三国.txt"));
        out.write("第一回".getBytes("UTF-8"));
        out.close();

        UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_upload_search_lv);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Row 0 is the sdcard1 folder, the only entry in the emptied root; tapping it enters that
        // folder, so the scan starts there and walks down into books.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        activity.findViewById(R.id.title_right).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("三国.txt", ((FileUploadAdapter) list.getAdapter()).getFiles().get(0).getFileName());
    }

    @Test
    public void selectAllThenDeleteRemovesTheBooksAndKeepsTheFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = storageFolder();
        new File(root, "Download").mkdirs();
        File txt = new File(root, "a.txt");
        FileOutputStream out = new FileOutputStream(txt);
        out.write("x".getBytes());
        out.close();

        UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_upload_search_lv);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are expected: the Download folder and a.txt.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        activity.findViewById(R.id.button_upload_selectall).performClick();
        activity.findViewById(R.id.button_upload_delete_book).performClick();
        // Deleting asks for confirmation first; the positive button carries out the delete, and
        // the idle runs the list refresh it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file is gone from disk, the folder is still listed, and nothing is left checked.
        assertFalse(txt.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Download", ((FileUploadAdapter) list.getAdapter()).getFiles().get(0).getFileName());
        assertEquals("加入书架(0)", ((Button) activity.findViewById(R.id.button_upload_add_book)).getText().toString());
    }
}
