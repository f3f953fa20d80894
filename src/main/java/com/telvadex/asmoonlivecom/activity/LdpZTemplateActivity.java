/*
 * Lets the user pick a message template and returns it to the caller. The choice between the
 * content_male string (when the user's sex is 1) and content_female (otherwise) is split on "|"
 * into list rows. Tapping a row sets RESULT_OK with the text under the "template" extra and
 * finishes. The nested adapter reuses row views through a ViewHolder and slides rows in while
 * scrolling downward. Umeng's MobclickAgent is paired with onPause and onResume for page
 * statistics.
 */
package com.telvadex.asmoonlivecom.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.umeng.analytics.MobclickAgent;

public class LdpZTemplateActivity extends AppCompatActivity {

    /**
     * Plain adapter over a string array; the context parameter is not kept, and inflation uses the
     * application context.
     */
    class StringArrayAdapter extends BaseAdapter {

        class ViewHolder {
            TextView label;
        }

        private String[] items;

        private int lastPosition;

        public StringArrayAdapter(Context context, String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler reads the item by position, so ids are not
            // used.
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            if (v == null) {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.area_list_item, viewGroup, false);
                ViewHolder holder = new ViewHolder();
                holder.label = (TextView) v.findViewById(android.R.id.text1);
                v.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.label.setText(items[i]);
            // Animates only when moving to a larger position after the first bind, for example
            // from row 5 to row 6. A freshly inflated view has height 0 before layout, so its
            // slide covers no distance; recycled rows start two row-heights below their place.
            if (lastPosition < i && lastPosition != 0) {
                ObjectAnimator.ofFloat(v, "translationY", v.getHeight() * 2, 0).setDuration(500).start();
            }
            lastPosition = i;
            return v;
        }
    }

    private ListView listView;
    private ProgressBar progressBar;
    private LdpZTemplateActivity.StringArrayAdapter adapter;


    private void initViews() {
        listView = (ListView) findViewById(R.id.refresh_list_view);
        progressBar = (ProgressBar) findViewById(R.id.loadingBar);

        // Sex 1 selects the male template string; any other value, including 0, falls back to the
        // female one.
        int sex = AppUser.getInstance().getUser().getSex();

        String allTemplates;
        if (sex == 1) {
            allTemplates = this.getResources().getString(R.string.content_male);
        } else {
            allTemplates = this.getResources().getString(R.string.content_female);
        }
        // The pipe is escaped because split takes a regex in which "|" means alternation; "a|b|c"
        // yields three rows.
        String[] items = allTemplates.split("\\|");

        adapter = new StringArrayAdapter(this, items);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row text is returned to the caller through setResult before this activity
                // finishes.
                String item = (String) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent();
                intent.putExtra("template", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_area);
        initViews();
    }

    /**
     * Umeng page tracking needs onPause and onResume to be paired, so each lifecycle callback
     * forwards to MobclickAgent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
