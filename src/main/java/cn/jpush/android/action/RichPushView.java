package cn.jpush.android.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.settings.Logger;
import cn.jpush.android.ui.JsBridge;
import cn.jpush.android.ui.PushWebViewClient;

import java.io.IOException;
import java.util.Random;

public final class RichPushView extends LinearLayout {
	private Context context;
	private ResourceItem listener;

	private int screenWidth;
	private float density;

	private LinearLayout frame;
	private LinearLayout header;
	ImageView iconView;
	private TextView titleView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private WebView webView;
	private TextView infoLabel;
	private TextView firstLine;
	private TextView secondLine;
	private TextView thirdLine;
	private LinearLayout ratingContainer;
	private TextView promptView;
	private TextView bodyView;
	private LinearLayout imageContainer;
	ImageView imageView;
	private LinearLayout buttonBar;
	private Button cancelButton;
	private Button confirmButton;

	private Bitmap ratingFilled = null;
	private Bitmap ratingEmpty = null;
	private int ratingIndex = 0;
	int[][] ratingPatterns = { { 0, 0 }, { 1, 1 }, { 0, 1 } };
	Bitmap iconBitmap;
	Bitmap imageBitmap;

	Handler handler = new LayoutHandler(this);

	private static final String[] strings;

	// Decodes the obfuscated string table
	static {
		String[] decoded = new String[12];
		String encoded = "";
		int state = -1;
		int index = 0;
		while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			do {
				int keyIndex = pos % 5;
				chars[pos] = (char) (chars[pos] ^ (keyIndex == 0 ? 67 : keyIndex == 1 ? 93 : keyIndex == 2 ? 86 : keyIndex == 3 ? 2 : 71));
				pos++;
			} while (pos < length);
			decoded[index] = new String(chars).intern();
			if (state == 10) {
				strings = decoded;
				break;
			}
			encoded = "";
			index = state + 2;
			state++;
		}
	}

	public RichPushView(final Context context, final ResourceItem listener) {
		super(context, null);
		Logger.endTrace();
		this.context = context;
		this.listener = listener;
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		density = this.context.getResources().getDisplayMetrics().density;

		try {
			ratingFilled = BitmapFactory.decodeStream(this.context.getAssets().open(strings[4]));
			ratingEmpty = BitmapFactory.decodeStream(this.context.getAssets().open(strings[7]));
		} catch (IOException e) {
		}
		ratingIndex = new Random().nextInt(ratingPatterns.length);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
		setLayoutParams(layoutParams);
		setOrientation(1);
		setPadding(5, 5, 5, 5);

		frame = new LinearLayout(this.context);
		frame.setOrientation(1);
		frame.setGravity(17);
		frame.setPadding(1, 1, 1, 1);
		frame.setBackgroundColor(Color.rgb(117, 117, 117));
		addView(frame, layoutParams);

		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(-1, 75);

		header = new LinearLayout(this.context);
		header.setBackgroundColor(Color.rgb(0, 160, 200));
		header.setPadding(5, 5, 5, 5);
		header.setOrientation(0);
		header.setGravity(17);
		frame.addView(header, headerLayoutParams);

		LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(72, 72);
		iconView = new ImageView(this.context);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(this.context.getAssets().open(strings[2]));
			if (bitmap != null) {
				iconView.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
		}
		header.addView(iconView, ivLayoutParams);

		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		titleView = new TextView(this.context);
		titleView.setMaxEms(10);
		titleView.setMaxLines(1);
		titleView.setSingleLine(true);
		titleView.setTextColor(-16777216);
		titleView.setPadding(15, 0, 0, 0);
		titleView.setTextSize(20);
		header.addView(titleView, tvLayoutParams);

		LinearLayout.LayoutParams svLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		scrollView = new ScrollView(this.context);
		svLayoutParams.weight = 1.0f;
		frame.addView(scrollView, svLayoutParams);

		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		contentLayout = new LinearLayout(this.context);
		contentLayout.setOrientation(1);
		scrollView.addView(contentLayout, contentLayoutParams);

		LinearLayout.LayoutParams infoTvLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		infoTvLayoutParams.setMargins(0, 1, 0, 0);
		infoLabel = new TextView(this.context);
		infoLabel.setPadding(20, 5, 0, 5);
		infoLabel.setBackgroundColor(Color.rgb(229, 229, 229));
		infoLabel.setText(strings[6]);
		infoLabel.setTextColor(-16777216);
		infoLabel.setTextSize(15.0f);
		contentLayout.addView(infoLabel, infoTvLayoutParams);

		LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		ratingLayoutParams.setMargins(0, 1, 0, 0);
		LinearLayout container = new LinearLayout(this.context);
		container.setBackgroundColor(Color.rgb(247, 248, 249));
		container.setGravity(17);
		contentLayout.addView(container, ratingLayoutParams);

		LinearLayout.LayoutParams appInfoLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		svLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		svLayoutParams.weight = 1.0f;
		LinearLayout appInfoLayout = new LinearLayout(this.context);
		appInfoLayout.setOrientation(1);
		container.addView(appInfoLayout, svLayoutParams);

		firstLine = new TextView(this.context);
		firstLine.setPadding(20, 10, 5, 5);
		firstLine.setTextColor(-16777216);
		firstLine.setTextSize(12.0f);
		appInfoLayout.addView(firstLine, appInfoLayoutParams);

		secondLine = new TextView(this.context);
		secondLine.setPadding(20, 5, 5, 5);
		secondLine.setTextColor(-16777216);
		secondLine.setTextSize(12.0f);
		appInfoLayout.addView(secondLine, appInfoLayoutParams);

		thirdLine = new TextView(this.context);
		thirdLine.setPadding(20, 5, 5, 10);
		thirdLine.setTextColor(-16777216);
		thirdLine.setTextSize(12.0f);
		appInfoLayout.addView(thirdLine, appInfoLayoutParams);

		appInfoLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		svLayoutParams.weight = 1.0f;
		ratingContainer = new LinearLayout(this.context);
		ratingContainer.setOrientation(1);
		ratingContainer.setGravity(17);
		ratingContainer.setPadding(0, 0, 100, 0);
		container.addView(ratingContainer, appInfoLayoutParams);
		addRatingView(ratingContainer);

		promptView = new TextView(this.context);
		promptView.setBackgroundColor(Color.rgb(229, 229, 229));
		infoLabel.setTextSize(15.0f);
		promptView.setPadding(20, 5, 5, 5);
		promptView.setTextColor(-16777216);
		promptView.setText(strings[5]);
		contentLayout.addView(promptView, infoTvLayoutParams);

		LinearLayout.LayoutParams contentTvLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		contentTvLayoutParams.setMargins(0, 1, 0, 0);
		bodyView = new TextView(this.context);
		bodyView.setBackgroundColor(Color.rgb(247, 248, 249));
		bodyView.setTextSize(12.0f);
		bodyView.setPadding(20, 20, 20, 20);
		bodyView.setTextColor(-16777216);
		contentLayout.addView(bodyView, contentTvLayoutParams);

		LinearLayout.LayoutParams ivContainerParams = new LinearLayout.LayoutParams(-1, -2);
		imageContainer = new LinearLayout(this.context);
		imageContainer.setOrientation(1);
		imageContainer.setGravity(17);
		imageContainer.setPadding(0, 20, 0, 0);
		contentLayout.addView(imageContainer, ivContainerParams);

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams((int) (220.0f * density),
				(int) (300.0f * density));
		imageView = new ImageView(this.context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			Bitmap bitmap2 = BitmapFactory.decodeStream(this.context.getAssets().open(strings[3]));
			if (bitmap2 != null) {
				imageView.setImageBitmap(bitmap2);
			}
		} catch (IOException e2) {
		}
		imageContainer.addView(imageView, imageLayoutParams);

		LinearLayout.LayoutParams buttonBarLayoutParams = new LinearLayout.LayoutParams(-1, -2);
		buttonBar = new LinearLayout(this.context);
		buttonBar.setBackgroundColor(Color.rgb(0, 160, 200));
		buttonBar.setPadding(5, 5, 5, 5);
		buttonBar.setOrientation(0);
		buttonBar.setGravity(17);
		frame.addView(buttonBar, buttonBarLayoutParams);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(screenWidth / 2, -2);
		cancelButton = new Button(this.context);
		cancelButton.setText(strings[1]);
		buttonBar.addView(cancelButton, buttonLayoutParams);

		confirmButton = new Button(this.context);
		confirmButton.setText(strings[0]);
		buttonBar.addView(confirmButton, buttonLayoutParams);
	}

	// Builds a row of rating stars followed by a random count label
	private void addRatingView(LinearLayout container) {
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-2, -2);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(0);
		layout.setGravity(17);
		container.addView(layout, linearParams);

		if (ratingFilled != null) {
			for (int i = 0; i < 3; i++) {
				ImageView star = new ImageView(context);
				star.setImageBitmap(ratingFilled);
				layout.addView(star, linearParams);
			}
		}

		int[] pattern = ratingPatterns[ratingIndex];
		if (pattern.length == 2) {
			ImageView star = new ImageView(context);
			star.setImageBitmap(pattern[0] == 0 ? ratingFilled : ratingEmpty);
			layout.addView(star, linearParams);

			star = new ImageView(context);
			star.setImageBitmap(pattern[1] == 0 ? ratingFilled : ratingEmpty);
			layout.addView(star, linearParams);
		} else {
			for (int i = 0; i < 2; i++) {
				ImageView star = new ImageView(context);
				star.setImageBitmap(ratingEmpty);
				layout.addView(star, linearParams);
			}
		}

		Random random = new Random();
		TextView textView = new TextView(context);
		textView.setPadding(10, 5, 5, 5);
		textView.setTextSize(15.0f);
		textView.setText(String.valueOf(random.nextInt(2000) + 200) + strings[11]);
		container.addView(textView, linearParams);
	}

	public final void destroyWebView() {
		if (webView != null)
			webView.destroy();
	}

	public final void setConfirmListener(final OnClickListener listener) {
		if (confirmButton != null) {
			confirmButton.setOnClickListener(listener);
		}
	}

	public final void showWebPage(final String url, boolean canZoom, boolean cacheEnable) {
		new StringBuilder(strings[10]).append(url).toString();
		Logger.endTrace();
		if (contentLayout != null) {
			header.setVisibility(GONE);
			contentLayout.removeAllViews();
			LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(-1, -2);
			webParams.weight = 1.0f;
			webView = new WebView(context);
			webView.clearCache(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultTextEncodingName(strings[9]);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.addJavascriptInterface(new JsBridge(context, listener), strings[8]);
			webView.setWebViewClient(new PushWebViewClient(listener));
			webView.loadUrl(url);
			webView.requestFocus();
			contentLayout.addView(webView, webParams);
			cancelButton.setVisibility(GONE);
			confirmButton.setVisibility(VISIBLE);
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
