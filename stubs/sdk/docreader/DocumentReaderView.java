package docreader;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for the document renderer behind SuperFileView (office and PDF rendering is not
 * available here): it shows which file it was given, its name and size, until stopped.
 */
public class DocumentReaderView extends TextView {

    public DocumentReaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void openFile(File file) {
        setText(file.getName() + "\n" + file.length() + " bytes");
    }

    public void onStop() {
        setText("");
    }
}
