/*
 * Covers documents opened from page links and DocActivity itself. Downloads are expected under
 * xianfengyun/download on external storage. portalWithTypes sets the allowed types directly in
 * MyApplication, so no type request is needed. A link to a file already on disk opens DocActivity
 * at once; a new one is queued in DownloadManager and opened when the completion broadcast
 * arrives.
 */
package com.example.project.yunxianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.project.yunxianfeng.Utils.SuperFileView;
import com.example.project.yunxianfeng.activity.DocActivity;
import com.example.project.yunxianfeng.activity.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

public class DocumentTest extends AppTestCase {

    /**
     * Its last path segment, report.pdf, is the file name the tests expect on disk.
     */
    private static final String LINK = "https://web.portal.example/docs/report.pdf";

    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), "xianfengyun/download/" + name);
    }

    /**
     * The file as DownloadManager leaves it: 12 bytes.
     */
    private static File writeDownloaded(String name) throws Exception {
        File file = downloaded(name);
        file.getParentFile().mkdirs();
        // Twelve zero bytes; only the size matters, since DocActivity's reader shows it.
        Files.write(file.toPath(), new byte[12]);
        return file;
    }

    private static IndexActivity portalWithTypes() {
        IndexActivity activity = startPortal(new Intent());
        // pdf is in both lists, so LINK counts as an openable document; zip is only downloadable.
        activity.myApplication.setFile_type(new String[]{"pdf", "docx"});
        activity.myApplication.setType_all(new String[]{"pdf", "docx", "zip"});
        return activity;
    }

    private static void tapLink(IndexActivity activity, String url) {
        WebView webView = webView(activity);
        // Calls the WebView client directly, as a tapped link would reach it; the return value is
        // not checked.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void linkToADownloadedFileOpensIt() throws Exception {
        IndexActivity activity = portalWithTypes();
        writeDownloaded("report.pdf");

        tapLink(activity, LINK);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocActivity.class.getName(), open.getComponent().getClassName());
        // DocActivity receives the local path under "position" and the link under "url".
        assertEquals(downloaded("report.pdf").getPath(), open.getStringExtra("position"));
        assertEquals(LINK, open.getStringExtra("url"));
    }

    /**
     * DownloadManager.Request as Android 9 and earlier have it: any folder under external storage
     * may be the destination. The host's, as Android 10 and later, takes only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class ShadowPublicDirRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Puts dirType directly under external storage, so the download lands at
            // xianfengyun/download/report.pdf, where downloaded() looks.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
        }
    }

    @Test
    @Config(shadows = ShadowPublicDirRequest.class)
    public void linkToANewFileDownloadsItThenOpensIt() throws Exception {
        IndexActivity activity = portalWithTypes();

        tapLink(activity, LINK);
        // Nothing opens until the download completes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        // The queued request fetches LINK itself.
        assertEquals(LINK, shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        assertEquals(downloaded("report.pdf").getPath(), shadowOf(shadowOf(downloads).getRequest(id)).getDestination().getPath());

        // Sends the completion broadcast by hand with the queued id; idle lets the receiver run
        // and start DocActivity.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(downloaded("report.pdf").getPath(), open.getStringExtra("position"));
    }

    @Test
    public void otherLinksStartNothingAndMissingTypesAreFetchedAgain() throws Exception {
        IndexActivity activity = portalWithTypes();
        // A .html link matches no type and starts nothing.
        tapLink(activity, "https://web.portal.example/docs/page.html");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With both lists cleared, a document link queues no download and the types are requested
        // again from /app/appfiletype.
        activity.myApplication.setType_all(null);
        activity.myApplication.setFile_type(null);
        tapLink(activity, LINK);
        waitFor(() -> activity.myApplication.getFile_type() != null);
        assertNotNull(server.lastRequest("/app/appfiletype"));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // No download had been queued by the time the types came back.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void docActivityShowsTheFileUntilClosed() throws Exception {
        File file = writeDownloaded("report.pdf");
        Intent intent = new Intent().putExtra("position", file.getPath()).putExtra("url", LINK);
        ActivityController<DocActivity> controller = Robolectric.buildActivity(DocActivity.class, intent).setup();
        DocActivity activity = controller.get();
        SuperFileView view = activity.findViewById(R.id.content_view);
        // Here DocumentReaderView is read as a TextView showing the file name and size, 12 bytes
        // from writeDownloaded.
        TextView reader = (TextView) view.getChildAt(0);
        assertEquals("report.pdf\n12 bytes", reader.getText().toString());

        // Back only finishes the activity; the reader's text is empty only after destroy.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertEquals("", reader.getText().toString());
    }

    @Test
    public void shareButtonSharesTheDocumentLink() {
        // The file is never written here; sharing needs only the path and the link.
        Intent intent = new Intent().putExtra("position", downloaded("report.pdf").getPath()).putExtra("url", LINK);
        DocActivity activity = Robolectric.buildActivity(DocActivity.class, intent).setup().get();

        activity.findViewById(R.id.share_file).performClick();
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the file name taken from the path, and the text ends with the link.
        assertEquals("report.pdf", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
    }
}
