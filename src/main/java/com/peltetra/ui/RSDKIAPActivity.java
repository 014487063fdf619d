/*
 * Lets the user choose one of the configured payment plugins and pays for the order passed in the
 * intent. onCreate sets the orientation, loads the plugin list, and reads the order map. MyAdapter
 * draws one row per plugin and shows a green dot on the row at selectItemPosition. A row click
 * moves the highlight, and the button pays with the selected plugin and closes the screen.
 * Destroying the activity clears RSDKStatus.isPayUIShowing.
 */
package com.peltetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetra.Util.ResourcesUtil;
import com.peltetra.Util.SerializableMap;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.RSDKStatus;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;

import java.util.List;
import java.util.Map;

public class RSDKIAPActivity extends Activity{

    private ListView listView;
    private Button btn;
    /**
     * Starts at 0, so pressing the button without tapping a row pays with the first plugin. An
     * empty plugin list makes get(0) throw there.
     */
    private int selectItemPosition = 0;
    private Map<String, String> orders;
    /**
     * The dot view of the row that is currently green. getView sets it when the selected row is
     * first bound, and each click replaces it.
     */
    private TextView oldView;
    private List<Map<String,String>> _iapPluginConf;

    /**
     * Closes without paying. onDestroy still clears the showing flag.
     */
    public void close(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The default of 0 is not ORIENTATION_LANDSCAPE, so a missing extra gives portrait.
        int ori = getIntent().getIntExtra("orientation", 0);
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
        }else{
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }
        int id = ResourcesUtil.getLayoutId(this,"rsdk_iap_layout");
        setContentView(id);
        // The order of this list defines the row positions, and each entry supplies the "pluginId"
        // and "showName" keys read below.
        _iapPluginConf = Wrapper.getPluginConf(1);
        Bundle bundle = getIntent().getExtras();
        // The caller must put a SerializableMap under "map". Otherwise the cast or getMap() fails
        // here.
        SerializableMap sMap = (SerializableMap) bundle.get("map");
        orders = sMap.getMap();

        listView = (ListView) findViewById(ResourcesUtil.getId(this, "paymentLv"));
        MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long rowId) {
                // The tag is the ViewHolder that getView attached to the row.
                ViewHolder holder = (ViewHolder) itemView.getTag();
                TextView view = holder.dotView;
                view.setBackgroundResource(getResources().getIdentifier("rsdk_pay_dot_green", "drawable", getPackageName()));
                if(selectItemPosition != position){ // 和上次选择的item不是同一个，将上次选择的换成blank的选择框
                    oldView.setBackgroundResource(getResources().getIdentifier("rsdk_pay_dot_gray", "drawable", getPackageName()));
                }
                // Remembered so the next click on a different row can gray this dot.
                oldView = view;
                selectItemPosition = position;
            }

        });
        btn = (Button) findViewById(ResourcesUtil.getId(this,"paymentBtn"));
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The current pay plugin is set before payForProduct, and both use the same
                // pluginId. finish() then triggers onDestroy, which clears the flag.
                RSDKPlatform.getInstance().setCurrentPayPluginId(_iapPluginConf.get(selectItemPosition).get("pluginId"));
                RSDKIAP.getInstance().payForProduct(_iapPluginConf.get(selectItemPosition).get("pluginId"),orders);
                finish();
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit path, whether the button, close(), or back, so the flag is cleared
        // however the picker closes.
        RSDKStatus.isPayUIShowing=false;
    }
    /**
     * Its row count is the size of _iapPluginConf, and getItem is not used to look up rows.
     */
    private class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public MyAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            return RSDKIAPActivity.this._iapPluginConf.size();
        }

        @Override
        public Object getItem(int position){
            return null;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ViewHolder holder;
            // A recycled row already carries its ViewHolder, so only new rows are inflated and
            // tagged.
            if (convertView == null){
                v = mInflater.inflate(ResourcesUtil.getLayoutId(RSDKIAPActivity.this,"rsdk_listview_pay_item"), null);
                holder = new ViewHolder();

                holder.showName = (TextView)v.findViewById(ResourcesUtil.getId(RSDKIAPActivity.this,"showName"));
                holder.dotView = (TextView) v.findViewById(ResourcesUtil.getId(RSDKIAPActivity.this,"paymentDot"));

                v.setTag(holder);
            }else{
                holder=(ViewHolder)v.getTag();
            }

            TextView view = null;
            // Both branches reset the background because a recycled row keeps whatever dot color
            // it had before.
            if(selectItemPosition == position){
                // Without this, oldView would be null on the first click of another row, and
                // graying it would throw.
                if(oldView== null){
                    oldView = holder.dotView;
                }
                view = holder.dotView;
                view.setBackgroundResource(getResources().getIdentifier("rsdk_pay_dot_green", "drawable", getPackageName()));
            }else{
                view = holder.dotView;
                view.setBackgroundResource(getResources().getIdentifier("rsdk_pay_dot_gray", "drawable", getPackageName()));
            }
            int strId = 0;
            try {
                strId = ResourcesUtil.getStringId(RSDKIAPActivity.this,_iapPluginConf.get(position).get("showName"));
            }catch (Exception e){

            }
            // A result of 0 means showName named no string resource, or the lookup threw. The raw
            // value is then shown as-is. For example, "pay_card" with a matching string resource
            // shows that resource's text, and otherwise shows "pay_card".
            if(strId ==0){
                holder.showName.setText(_iapPluginConf.get(position).get("showName"));
            }else{
                holder.showName.setText(strId);
            }
            return v;
        }

    }
    /**
     * Holds a row's two text views so getView can skip findViewById when it reuses a row.
     */
    public final class ViewHolder{
        public TextView showName;
        public TextView dotView;
    }
}
