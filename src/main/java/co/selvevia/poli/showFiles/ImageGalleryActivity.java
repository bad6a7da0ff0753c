package co.selvevia.poli.showFiles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import co.selvevia.poli.R;
import co.selvevia.poli.helpers.UtilPicasso;

import java.util.ArrayList;

/**
 * Shows the pictures of the "urls" extra one per page; swiping moves between them.
 */
public class ImageGalleryActivity extends AppCompatActivity {

    public static final String EXTRA_URLS = "urls";

    private static final String TAG = "ImageGalleryActivity";

    private ArrayList<String> urls;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        urls = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_URLS);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        configureToolbar();

        ViewPager2 viewPager = findViewById(R.id.view_pager_gallery);
        viewPager.setAdapter(new GalleryAdapter());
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
        getSupportActionBar().setTitle(R.string.txt_title_gallery);
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewPager2 needs each page to fill it.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UtilPicasso.setImagePic(urls.get(position), (ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }
    }
}
