/*
 * One page of a multiple-choice questionnaire, hosted by an activity that must implement
 * OnFragmentInteractionListener. newInstance stores the page index, action, page total and a JSON
 * question as a string. onCreate parses them back. onCreateView fills in the title, avatar,
 * progress text and up to eight radio options from the question's answer array. onClick keeps at
 * most one option checked, and the next button reports the page, action and checked option's text
 * to the host.
 */
package com.telvadex.asmoonlivecom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvadex.asmoonlivecom.R;
import com.telvadex.asmoonlivecom.activity.LdpZRegisterRichInformationActivity;
import com.telvadex.asmoonlivecom.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Page count, used only in the progress text.
     */
    private int total;

    /**
     * Zero-based page index; the progress text shows it plus one.
     */
    private int page;

    /**
     * Compared with the host's ACTION_ON_NEXT and ACTION_ON_DONE to label the button, then passed
     * back to the host unchanged.
     */
    private int action;

    private TextView nextButton;

    private OnFragmentInteractionListener listener;

    /**
     * Holds rb_1 to rb_8 in order, so option i of the answer array maps to index i.
     */
    private List<RadioButton> optionButtons = new ArrayList<>();

    private JSONObject extraData;

    public static RichInfoFragment newInstance(int page, int action, int total, JSONObject extraData) {
        RichInfoFragment fragment = new RichInfoFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putInt("action", action);
        args.putInt("total", total);
        // extraData must be non-null. It is stored as a string, and onCreate parses it back into a
        // JSONObject.
        args.putString("object", extraData.toString());
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reports the text of the first checked option, or "" if none is checked. Nothing is sent
     * while no host is attached.
     */
    public void onButtonPressed() {
        if (listener != null) {
            String answer = "";
            if (optionButtons != null && optionButtons.size() > 0) {
                int count = optionButtons.size();
                for (int i = 0; i < count; i++) {
                    if (optionButtons.get(i).isChecked()) {
                        answer = optionButtons.get(i).getText().toString();
                        break;
                    }
                }
            }
            listener.onFragmentInteraction(page, action, answer);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws, so the host contract
        // is enforced on attach.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once detached.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = getArguments().getInt("page");
            action = getArguments().getInt("action");
            total = getArguments().getInt("total");

            String extraJson = getArguments().getString("object");
            if (extraJson != null) {
                try {
                    // On a parse failure extraData stays null, and the view keeps the layout's
                    // default title and options.
                    extraData = new JSONObject(extraJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rich_info, container, false);
        nextButton = view.findViewById(R.id.tv_next);
        // Any other action value leaves the button's layout text.
        if (action == LdpZRegisterRichInformationActivity.ACTION_ON_NEXT) {
            nextButton.setText("下一步");
        } else if (action == LdpZRegisterRichInformationActivity.ACTION_ON_DONE) {
            nextButton.setText("完成");
        }

        // For page 0 of 5, the format string receives 1 and 5.
        String percent = String.format(getResources().getString(R.string.answer_percent), page + 1, total);

        ((TextView)view.findViewById(R.id.tv_awn)).setText(percent);



        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
            }
        });


        // onCreateView can run again on the same instance, so the list is emptied to hold only the
        // current view's buttons.
        optionButtons.clear();
        RadioButton radioButton1 = view.findViewById(R.id.rb_1);
        radioButton1.setOnClickListener(this);
        optionButtons.add(radioButton1);

        RadioButton radioButton2 = view.findViewById(R.id.rb_2);
        radioButton2.setOnClickListener(this);
        optionButtons.add(radioButton2);
        RadioButton radioButton3 = view.findViewById(R.id.rb_3);
        radioButton3.setOnClickListener(this);
        optionButtons.add(radioButton3);
        RadioButton radioButton4 = view.findViewById(R.id.rb_4);
        radioButton4.setOnClickListener(this);
        optionButtons.add(radioButton4);
        RadioButton radioButton5 = view.findViewById(R.id.rb_5);
        radioButton5.setOnClickListener(this);
        optionButtons.add(radioButton5);
        RadioButton radioButton6 = view.findViewById(R.id.rb_6);
        radioButton6.setOnClickListener(this);
        optionButtons.add(radioButton6);
        RadioButton radioButton7 = view.findViewById(R.id.rb_7);
        radioButton7.setOnClickListener(this);
        optionButtons.add(radioButton7);
        RadioButton radioButton8 = view.findViewById(R.id.rb_8);
        radioButton8.setOnClickListener(this);
        optionButtons.add(radioButton8);

        if (extraData != null) {
            TextView titleText = view.findViewById(R.id.tv_rich_title);
            titleText.setText(extraData.optString("question"));

            ImageView header = view.findViewById(R.id.img_rich_icon);
            String url = extraData.optString("head_image");
            ImageHelper.loadCircleImage(url, header, R.drawable.sy_ic_head_loading);

            // Option i's text goes to button i; buttons beyond the array's length keep their
            // layout text.
            JSONArray optionArray = extraData.optJSONArray("answer");
            if (optionArray != null) {
                int count = optionArray.length();
                for (int i = 0; i < count; i++) {
                    optionButtons.get(i).setText(optionArray.optString(i));
                }
            }

        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Unchecking every option and then checking the tapped one keeps at most one option
        // checked, whatever grouping the layout uses.
        if (v instanceof RadioButton) {
            RadioButton current = (RadioButton) v;
            int count = 0;
            if (optionButtons != null && optionButtons.size() > 0) {
                count = optionButtons.size();

                for (int i = 0; i < count; i++) {
                    optionButtons.get(i).setChecked(false);
                }
            }
            current.setChecked(true);
        }
    }

    /**
     * answer is "" when no option was checked.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int page, int action, String answer);
    }
}
