/*
 * Feedback form where the user picks a category, then a problem from that category, types free
 * text and submits it through FeedbackPresenter. Each of the two cards counts as open when its
 * elevation is non-zero and closed at zero. Opening one card closes the other, and choosing an
 * item closes its own list. The chosen labels are read back from the two TextViews, so the type
 * label decides which problem list appears. Submitting shows a loading overlay until the presenter
 * reports back: success closes the screen, failure leaves it open.
 */
package cn.com.melneria.appcenter.module.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;

import com.velrelin.android.basic.feedback.MFFeedback;

import java.util.LinkedHashMap;

public class FeedbackActivity extends BaseFragmentActivity<FeedbackPresenter> implements FeedbackContract.View {
    private View loadingLayout;
    private CardView typeCardView, probleCarView;
    private LinearLayout typeLayout, problemLayout;
    private TextView typeChoose, problemChoose;
    private ImageView typeArrow, problemArrow;
    private EditText editText;
    /**
     * The button's selected state is the ready flag. It is set when a problem is picked and
     * cleared when the type changes.
     */
    private Button submitBtn;

    /**
     * Maps each category to its problem options. LinkedHashMap keeps insertion order, so the type
     * list shows the categories in the order initData puts them.
     */
    private LinkedHashMap<String, String[]> map = new LinkedHashMap<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }


    private void initView() {
        loadingLayout = findViewById(R.id.loadingLayout);
        editText = findViewById(R.id.feedback_edit);
        submitBtn = findViewById(R.id.clean_submit);
        submitBtn.setOnClickListener(v -> {
            // Taps on an unselected button do nothing. The message has the form [type-problem]
            // text. For example, type 网络, problem 页面加载不出 and text abc give "[网络-页面加载不出] abc".
            if(submitBtn.isSelected()) {
                // The overlay stays up until onSubmitSucceeded or onSubmitFailed hides it.
                loadingLayout.setVisibility(View.VISIBLE);
                presenter.submit(
                        "[" + typeChoose.getText() + "-" + problemChoose.getText() +
                                "] " + editText.getText());
            }

        });

        findViewById(R.id.featured_back).setOnClickListener(v -> finish());
        typeCardView = findViewById(R.id.feedback_type_layout);
        probleCarView = findViewById(R.id.feedback_problem_layout);
        typeChoose = findViewById(R.id.feedback_type_choose);
        typeArrow = findViewById(R.id.feedback_type_arrow);
        problemChoose = findViewById(R.id.feedback_problem_choose);
        problemArrow = findViewById(R.id.feedback_problem_arrow);

        typeLayout = findViewById(R.id.feedback_type_layout1);
        problemLayout = findViewById(R.id.feedback_problem_layout1);


        // Tapping these icons toggles the matching list open or shut.
        findViewById(R.id.feedback_type_iv).setOnClickListener(v -> {
            typeClick();
        });
        findViewById(R.id.feedback_problem_iv).setOnClickListener(v -> {
            problemClick();
        });
    }


    private void initData() {
        map.put("下载",
                new String[]{"无法下载", "下载异常", "下载速度慢", "下载中自动暂停", "重复下载"});
        map.put("安装",
                new String[]{"安装包错误", "安装缓慢", "应用未安装", "无法安装", "重复安装"});
        map.put("网络",
                new String[]{"网络连接不上", "页面加载不出"});
        map.put("其他反馈",
                new String[]{"其他"});
    }

    //反馈类型
    private void typeClick() {
        // Zero elevation means the list is closed, so this branch opens it. An open problem list
        // is first shut through problemClick, which toggles it closed.
        if (typeCardView.getCardElevation() == 0) {
            if (probleCarView.getCardElevation() != 0) problemClick();
            typeCardView.setCardElevation(10f);
            // Rows are cleared before rebuilding so they don't pile up across repeated openings.
            typeLayout.removeAllViews();

            for (String key : map.keySet()) {
                View view = getLayoutInflater().inflate(R.layout.item_feedback, null, false);
                ((TextView) view.findViewById(R.id.feedback_item_iv)).setText(key);
                // Only the row whose key matches the current type label shows its arrow.
                if (key.equals(typeChoose.getText().toString())) {
                    view.findViewById(R.id.feedback_item_arrow).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.feedback_item_arrow).setVisibility(View.GONE);
                }
                view.setOnClickListener(v -> {
                    // A different type makes the chosen problem invalid, so the problem label goes
                    // back to grey placeholder text and submit is unselected. Picking the same
                    // type again keeps the problem.
                    if (!(key).equals(typeChoose.getText().toString())) {
                        problemChoose.setText("请选择");
                        problemChoose.setTextColor(Color.parseColor("#AFAFC0"));
                        submitBtn.setSelected(false);
                    }
                    // The list is open at this point, so this call shuts it and clears its rows
                    // before the new label is set.
                    typeClick();
                    typeChoose.setText(key);
                    typeChoose.setTextColor(Color.parseColor("#212D42"));
                    view.findViewById(R.id.feedback_item_arrow).setVisibility(View.VISIBLE);
                });
                typeLayout.addView(view);
            }
        } else {
            typeCardView.setCardElevation(0f);
            typeLayout.removeAllViews();
        }
    }

    //问题原因
    private void problemClick() {
        if (probleCarView.getCardElevation() == 0) {
            if (typeCardView.getCardElevation() != 0) typeClick();
            probleCarView.setCardElevation(10f);
            problemLayout.removeAllViews();

            // If no category is chosen yet, the label matches no key. The card is then marked open
            // but left empty, and the next tap closes it.
            if (map.get(typeChoose.getText().toString()) == null) return;
            for (String key : map.get(typeChoose.getText().toString())) {
                View view = getLayoutInflater().inflate(R.layout.item_feedback, null, false);
                ((TextView) view.findViewById(R.id.feedback_item_iv)).setText(key);
                if (key.equals(problemChoose.getText().toString())) {
                    view.findViewById(R.id.feedback_item_arrow).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.feedback_item_arrow).setVisibility(View.GONE);
                }
                view.setOnClickListener(v -> {
                    problemClick();
                    // Picking a problem completes the form, so submit becomes active.
                    submitBtn.setSelected(true);
                    problemChoose.setText(key);
                    problemChoose.setTextColor(Color.parseColor("#212D42"));
                    view.findViewById(R.id.feedback_item_arrow).setVisibility(View.VISIBLE);
                });
                problemLayout.addView(view);
            }
        } else {
            probleCarView.setCardElevation(0f);
            problemLayout.removeAllViews();
        }
    }

    @Override
    public FeedbackPresenter getPresenter() {
        // Creates the presenter on first request and attaches this view to it.
        if (presenter == null) {
            presenter = new FeedbackPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }

    @Override
    public void onSubmitSucceeded(MFFeedback feedback) {
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(this, "亲，感谢您的反馈~", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onSubmitFailed() {
        loadingLayout.setVisibility(View.GONE);
        // On failure the screen and typed text stay in place, so the user can submit again.
        Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
    }
}
