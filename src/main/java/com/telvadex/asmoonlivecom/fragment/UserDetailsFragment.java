/*
 * Shows a user's profile as a list of typed rows built from a JSON string, and loads it only when
 * the fragment is visible and its view exists. The string comes from the arguments set by
 * getInstance or from setD; initData parses it into rows of types 0, 3, 2 and 4 and installs a
 * fresh UserInfoAdapter. Because either onCreateView or setUserVisibleHint can come first, both
 * use recyclerReady, visibleToUser and dataLoaded to decide whether initData runs. updateGuard and
 * rem change the rows of the adapter that initData created.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.adatper.UserInfoAdapter;
import com.telvadex.asmoonlivecom.bean.UserInfoBean;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.PreferenceHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.dravifen.lib.app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsFragment extends BaseFragment {

    private EasyRecyclerView recyclerView;

    private UserInfoAdapter adapter;

    /**
     * Raw profile JSON, read for its msg, evaluate and gift members.
     */
    private String jsonData;

    private int userId;
    private List<UserInfoBean> userInfoList;

    /**
     * Becomes true once the RecyclerView exists, so setUserVisibleHint can't call initData before
     * onCreateView.
     */
    private boolean recyclerReady = false;
    private boolean visibleToUser = false;
    /**
     * Set after the first initData() call for the current view, even if parsing failed, so the
     * visibility hint never triggers a second load. A new view clears it. setD() still reloads.
     */
    private boolean dataLoaded = false;

    private int defaultType = 2;
    private JSONArray evaluateArray;

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerReady = true;
    }

    /**
     * The string is kept in the fragment arguments, so it survives when the fragment is
     * re-created.
     */
    public static UserDetailsFragment getInstance(String str) {
        AppLog.d("qqq", "getInstance:"+str);
        UserDetailsFragment fragment = new UserDetailsFragment();
        Bundle args = new Bundle();
        args.putString("data", str);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rows in order: type 0 and type 3 both carry the whole msg object, type 2 the evaluate array
     * (left out while PreferenceHelper reports verifying), and type 4 the gift object. Each call
     * builds a new adapter, so a reload replaces the rows rather than adding to them.
     */
    public void initData(){
        try {
            JSONObject root = new JSONObject(jsonData);
            JSONObject msg = root.optJSONObject("msg");
            AppLog.e("qqq", "initData:" + msg);

           userId = msg.optInt("id");
            adapter = new UserInfoAdapter(getActivity(), userId);

            userInfoList = new ArrayList<>();

            UserInfoBean bean = new UserInfoBean();
            bean.setContent(msg.toString());
            bean.setType(0);
            userInfoList.add(bean);

            UserInfoBean bean1 = new UserInfoBean();
            bean1.setContent(msg.toString());
            bean1.setType(3);
            userInfoList.add(bean1);

            if (!PreferenceHelper.getInstance().isVerifying()) {
                evaluateArray = root.optJSONArray("evaluate");
                UserInfoBean bean2 = new UserInfoBean();
                bean2.setContent(evaluateArray.toString());
                bean2.setType(2);
                userInfoList.add(bean2);
            }

            //接收礼物
            JSONObject jsonGift = root.optJSONObject("gift");
            AppLog.e("aaa", "jsonGift:" + jsonGift);
            UserInfoBean bean2 = new UserInfoBean();
            bean2.setContent(jsonGift.toString());
            bean2.setType(4);
            userInfoList.add(bean2);

            recyclerView.setAdapter(adapter);
            adapter.addAll(userInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dataLoaded = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);
        // Each new view starts unloaded, so the data gets bound to this view's RecyclerView.
        dataLoaded = false;

        Bundle arg = getArguments();
        // The arguments are read only while jsonData is still null, so data given to setD survives
        // a re-created view.
        if(arg != null && jsonData == null) {
            jsonData = arg.getString("data");
            AppLog.d("qqq", "data:"+jsonData);
        }

        initRecyclerView(view); //初始化recyclerView

        // If the visibility hint came before the view, the load happens here instead.
        if(visibleToUser){
            initData();
        }

        return view;
    }

    /**
     * Needs an earlier initData(), which creates both the list and the adapter.
     */
    public void rem() {
        userInfoList.clear();
        adapter.removeAll();
    }

    /**
     * Replaces the stored JSON and rebuilds at once, whatever dataLoaded or the visibility state
     * is; the view must already exist.
     */
    public void setD(String data){
        jsonData = data;

        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Loads at most once per view by this path: only when the view exists, the page has just
        // become visible and nothing has been loaded yet.
        if (recyclerReady && isVisibleToUser && !dataLoaded) {
            initData();
        }
    }

    //更新守护
    public void updateGuard(String price){
        // Works on a freshly parsed copy of jsonData, so the stored string keeps the old guard.
        // The new type 0 row replaces the one at the top of the list.
        try {
            JSONObject root = new JSONObject(jsonData);
            JSONObject msg = root.optJSONObject("msg");

            //守护
            JSONObject jsonGuard = msg.optJSONObject("guard");
            AppLog.e("aaa", "guard1:" + jsonGuard);
            // A user with no guard gets an empty guard object, so the current user's avatar,
            // nickname and the price as gold can be filled in as the new guard.
            if (jsonGuard == null) {
                jsonGuard = new JSONObject();
                msg.put("guard", jsonGuard);
            }
            jsonGuard.put("head_image", AppUser.getInstance().getUser().getAvatarUrl());
            jsonGuard.put("nickname", AppUser.getInstance().getUser().getNickName());
            jsonGuard.put("gold", price);
            AppLog.e("aaa", "guard2:" + jsonGuard);
            UserInfoBean bean = new UserInfoBean();
            bean.setContent(msg.toString());
            bean.setType(0);
            adapter.remove(0);
            adapter.insert(bean, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
