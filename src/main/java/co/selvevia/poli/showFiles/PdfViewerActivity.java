package co.selvevia.poli.showFiles;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selvevia.poli.R;
import co.selvevia.poli.dialogs.UtilDialogs;
import co.selvevia.poli.helpers.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows the pages of a PDF: "file_uri" is a local Uri (the post being written), "file_url" the
 * URL of a stored file (a sent post). A web URL is copied into the cache before it is opened.
 */
public class PdfViewerActivity extends AppCompatActivity {

    public static final String EXTRA_FILE_URI = "file_uri";
    public static final String EXTRA_FILE_URL = "file_url";

    private static final String TAG = "PdfViewerActivity";

    private Toolbar toolbar;
    private RecyclerView recyclerViewPages;
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        configureToolbar();

        recyclerViewPages = findViewById(R.id.pages_list);
        recyclerViewPages.setLayoutManager(new LinearLayoutManager(this));

        String file = getIntent().getStringExtra(EXTRA_FILE_URI);
        if (file == null) {
            file = getIntent().getStringExtra(EXTRA_FILE_URL);
        }
        Uri uri = Uri.parse(file);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            copyToCacheAndOpen(file);
        } else {
            openPdf(uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the renderer also closes its file descriptor.
        if (renderer != null) {
            renderer.close();
        }
    }

    private void configureToolbar() {
        toolbar = findViewById(R.id.nav_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.txt_title_pdf);
    }

    private void openPdf(Uri uri) {
        try {
            renderer = new PdfRenderer(getContentResolver().openFileDescriptor(uri, "r"));
            recyclerViewPages.setAdapter(new PageAdapter());
        } catch (Exception e) {
            UtilLog.LogToConsole(TAG, "No se pudo abrir el pdf " + e.getMessage());
            UtilDialogs.showAlertDialogError(getString(R.string.txt_error_open_pdf), this);
        }
    }

    private void copyToCacheAndOpen(final String url) {
        final File file = new File(getCacheDir(), "doc.pdf");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } catch (Exception e) {
                    // Without the file, openPdf shows the error.
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openPdf(Uri.fromFile(file));
                    }
                });
            }
        });
    }

    /**
     * Each page is drawn when it is shown, at the screen's width.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new RecyclerView.ViewHolder(imageView) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }
    }
}
