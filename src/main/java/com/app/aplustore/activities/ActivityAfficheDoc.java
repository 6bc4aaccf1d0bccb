/*
 * Chooses the page list from the extras by "partie_doc", splits it on semicolons and decodes each
 * named file from the product's folder into an ImageView appended to the pages column, so pages
 * appear in list order.
 */
package com.app.aplustore.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.app.aplustore.R;

import java.io.File;

/**
 * Shows the downloaded pages of a document, one under the other, from filesDir/<product_id>/.
 */
public class ActivityAfficheDoc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiche_doc);
        setTitle(getIntent().getStringExtra("title"));

        // "ennoce": the document's own pages, else its second part (product_page2)
        String pages = "ennoce".equals(getIntent().getStringExtra("partie_doc"))
                ? getIntent().getStringExtra("product_page") : getIntent().getStringExtra("product_page2");
        File dir = new File(getFilesDir(), getIntent().getStringExtra("product_id"));
        LinearLayout lyt_pages = findViewById(R.id.pages);
        // For "p1.png;p2.png" two image views are added, p1 above p2. BitmapFactory.decodeFile
        // returns null for a missing or undecodable file, which leaves that view empty.
        // setAdjustViewBounds keeps each page's aspect ratio when it is scaled.
        for (String page : pages.split(";")) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeFile(new File(dir, page).getPath()));
            lyt_pages.addView(image);
        }
    }
}
