/*
 * Walks the user through a short questionnaire and posts the chosen answers. The option sets
 * arrive as JSON in the "questions" intent extra. onCreate keeps only the sections that are
 * present, storing each JSONObject in answers and its field name at the same position in
 * answerKeys, then shows the first RichInfoFragment. Each fragment reports back through
 * onFragmentInteraction with its index, an action and the picked value. The value is kept in
 * answerValues under that index, while the activity hides, shows or adds fragments and tracks
 * currentIndex. submitAnswers runs from the last step's done action or the skip text; it maps each
 * field name back to its stored value, posts everything with the user id, and opens the main or
 * phone-binding screen depending on the response.
 */
package com.telvadex.asmoonlivecom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.fragment.RichInfoFragment;
import com.telvadex.asmoonlivecom.util.AppAsyncHttpHelper;
import com.telvadex.asmoonlivecom.util.AppUser;
import com.telvadex.asmoonlivecom.util.ApplicationUtil;
import com.telvadex.asmoonlivecom.util.AsyncHttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册完善信息
 */
public class LdpZRegisterRichInformationActivity extends AppCompatActivity implements RichInfoFragment.OnFragmentInteractionListener, View.OnClickListener {

    /**
     * Passed to each fragment so it knows whether its answer moves to another question (-1) or
     * ends the questionnaire (1); onFragmentInteraction compares the action it gets back against
     * these two values.
     */
    public static int ACTION_ON_NEXT = -1;
    public static int ACTION_ON_DONE = 1;

    private ImageView backImage;
    private TextView ignoreText;

    // 所有问题Fragment
    private List<Fragment> fragments;
    // 问题所对应的答案JSON数据
    private List<JSONObject> answers;
    // 答案对应的字段名
    private List<String> answerKeys;
    // 问题对应答案选项值
    private SparseArray<String> answerValues;
    // 当前问题
    private int currentIndex = 0;
    // 问题数量
    private int questionCount = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_info);

        backImage = (ImageView) findViewById(R.id.img_back);
        ignoreText = (TextView) findViewById(R.id.tv_ignore);
        backImage.setOnClickListener(this);
        ignoreText.setOnClickListener(this);

        this.fragments = new ArrayList<Fragment>();
        this.answers = new ArrayList<JSONObject>();
        this.answerKeys = new ArrayList<String>();
        this.answerValues = new SparseArray<String>();

        Intent intent = getIntent();
        if (intent != null) {
            String questionString = intent.getStringExtra("questions");
            if (questionString != null) {
                try {
                    JSONObject questions = new JSONObject(questionString);
                    JSONObject purpose = questions.optJSONObject("purpose");
                    JSONObject idea = questions.optJSONObject("idea");
                    JSONObject hope = questions.optJSONObject("hope");
                    JSONObject hopePlace = questions.optJSONObject("hope_place");
                    // 添加到答案数组
                    if (purpose != null) { this.answers.add(purpose); this.answerKeys.add("purpose"); }
                    if (idea != null) { this.answers.add(idea); this.answerKeys.add("idea"); }
                    if (hope != null) { this.answers.add(hope); this.answerKeys.add("hope"); }
                    if (hopePlace != null) { this.answers.add(hopePlace); this.answerKeys.add("hope_place"); }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Derived from the sections actually present: with only purpose and hope in the JSON,
        // questionCount is 2 and answerKeys is ["purpose","hope"], so hope is question index 1.
        this.questionCount = this.answers.size();
        if (this.questionCount > 0) {
            // With a single question the first fragment gets the done action, so its answer
            // submits at once; with zero questions no fragment is shown and only the skip text can
            // submit.
            RichInfoFragment firstFragment = RichInfoFragment.newInstance(this.currentIndex, this.questionCount == 1 ? this.ACTION_ON_DONE : this.ACTION_ON_NEXT, this.questionCount, this.answers.get(0));
            // The first fragment replaces the container without a back-stack entry; later ones are
            // added on top of it and switched by hide/show.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, firstFragment).commit();
            this.fragments.add(firstFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous question instead of leaving; on the first question goActivity
        // does nothing, so the screen stays.
        goToPreviousFragment();
    }

    @Override
    public void onFragmentInteraction(int index, int action, String value) {
        // 保存当前问题答案值
        answerValues.put(index, value);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (action == ACTION_ON_NEXT) {
            // 隐藏当前Fragment
            transaction.hide(fragments.get(currentIndex));
            // 前往下一问题
            currentIndex++;
            // A fragment already exists here after the user went back and forward again, so it is
            // shown rather than recreated and keeps its earlier state.
            if (currentIndex < fragments.size()) {
                transaction.show(fragments.get(currentIndex));
                transaction.commit();
            } else if (currentIndex < this.questionCount - 1) {
                // Middle questions get the next action and the last one gets done; with
                // questionCount 4 and currentIndex now 2, 2 < 3 selects next, while index 3 falls
                // to the else branch and gets done.
                RichInfoFragment fragment = RichInfoFragment.newInstance(currentIndex, this.ACTION_ON_NEXT, this.questionCount, this.answers.get(currentIndex));
                this.fragments.add(fragment);
                // The back-stack entry is what the home item in onOptionsItemSelected pops.
                transaction.add(R.id.content, fragment).addToBackStack(null).commit();
            } else {
                RichInfoFragment fragment = RichInfoFragment.newInstance(currentIndex, this.ACTION_ON_DONE, this.questionCount, this.answers.get(currentIndex));
                this.fragments.add(fragment);
                transaction.add(R.id.content, fragment).addToBackStack(null).commit();
            }
        } else if (action == ACTION_ON_DONE) {
            submitAnswers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                goToPreviousFragment();
                break;
            case R.id.tv_ignore:
                // Skip submits whatever has been answered so far; unanswered fields are sent as
                // empty strings through answerFor.
                submitAnswers();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item works on the fragment back stack, separately from currentIndex and the
        // hide/show navigation.
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        }
        // Every menu item is reported as handled, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /***********************************************************定义方法*****************************************************************/

    // 返回上一问题
    private void goToPreviousFragment() {
        // At index 0 there is no previous fragment to show.
        if (currentIndex == 0) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are hidden, not removed, so moving forward again reuses them with their state.
        transaction.hide(fragments.get(currentIndex));
        currentIndex--;
        transaction.show(fragments.get(currentIndex));
        transaction.commit();
    }

    // 提交问题答案
    private void submitAnswers() {
        AsyncHttpHelper.RequestParams params = new AsyncHttpHelper.RequestParams();
        // The user id comes from the logged-in AppUser.
        params.put("uid", String.valueOf(AppUser.getInstance().getUser().getId()));
        params.put("purpose", answerFor("purpose"));
        params.put("idea", answerFor("idea"));
        params.put("hope", answerFor("hope"));
        params.put("hope_place", answerFor("hope_place"));

        // The loading dialog is shown before the request, and each callback branch dismisses it,
        // on the success path only after the 2500 ms delay.
        ApplicationUtil.createLoadingDialog(LdpZRegisterRichInformationActivity.this).show();
        AppAsyncHttpHelper.httpsPost("/app/user/question.php", params, new AsyncHttpHelper.OnHttpListener<JSONObject>() {
            @Override
            public void onHttpListener(boolean success, JSONObject result) {
                if (!success) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(LdpZRegisterRichInformationActivity.this, getResources().getString(R.string.network_err));
                    return;
                }
                // Any code other than 200 shows the server's desc text, falling back to the
                // generic network error string.
                int code = result.optInt("code");
                if (code != 200) {
                    ApplicationUtil.dismissLoadingDialog();
                    ApplicationUtil.showToast(LdpZRegisterRichInformationActivity.this, result.optString("desc", getResources().getString(R.string.network_err)));
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    int info_result = data.optInt("result", -1);
                    // Result 1 leads to the main screen, 5 opens phone binding with isBack2Nav
                    // set, and any other value only closes the dialog, leaving the user on this
                    // page.
                    if (info_result == 1) {
                        ApplicationUtil.showToast(LdpZRegisterRichInformationActivity.this, "提交成功，正在为您匹配符合的对象...");
                        // Posting on a view delays the main-screen jump by 2500 ms so the toast
                        // can be read while the dialog stays up.
                        ignoreText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationUtil.dismissLoadingDialog();
                                navigateToMain();
                            }
                        }, 2500);
                    } else if (info_result == 5) {
                        ApplicationUtil.dismissLoadingDialog();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isBack2Nav", true);
                        ApplicationUtil.jumpToActivity(LdpZRegisterRichInformationActivity.this, LdpZBindPhoneActivity.class, bundle);
                        finish();
                    } else {
                        ApplicationUtil.dismissLoadingDialog();
                    }

                } else {
                    ApplicationUtil.dismissLoadingDialog();
                }
            }
        });
    }

    private String answerFor(String key) {
        // A key's position in answerKeys equals the question index used by the fragments and
        // answerValues; with keys ["purpose","hope"], answerFor("hope") finds 1 and returns
        // fragment 1's value, while an absent key or an unanswered question gives "".
        int i = answerKeys.indexOf(key);
        return i < 0 ? "" : answerValues.get(i, "");
    }

    private void navigateToMain() {
        // Finishing removes this screen so back from the main screen does not return to the
        // questionnaire.
        ApplicationUtil.jumpToActivity(this, LdpZMainActivity.class, null);
        finish();
    }

}
