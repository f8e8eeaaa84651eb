/*
 * A title bar built from an inflated layout that holds a title text and image, a left image, four
 * labelled buttons, two more images and a second text. XML attributes set the texts, the icons
 * (with drawable defaults) and whether the left image and four buttons start visible. Each setter
 * that attaches a click listener also makes its view visible, so code can reveal parts that the
 * XML hid. setBtnOnClickListener does the same by number.
 */
package com.ixrelor.agri.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.agri.R;

public class CustomTitleBar extends LinearLayout {

    private ImageView titleImage;
    private TextView titleTextView;
    ImageLabelView firstBtn;
    ImageLabelView secondBtn;
    ImageLabelView thirdBtn;
    ImageLabelView forthBtn;
    private ImageView leftImage;
    private ImageView fiveImage;
    private ImageView sixImage;

    private TextView sevenTextView;

    private LinearLayout titleLayout;

    private String titleText;
    private String sevenText;

    private boolean firstVisible;
    private boolean secondVisible;
    private boolean thirdVisible;
    private boolean forthVisible;
    private boolean leftVisible;
    private boolean titleFlag;
    private boolean shadowFlag;

    private int titleImageRes;
    private int firstIconRes;
    private int secondIconRes;
    private int thirdIconRes;
    private int forthIconRes;
    private int fiveIconRes;
    private int sixIconRes;
    private int leftIconRes;


    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated without a parent and added at the end of the constructor with
        // MATCH_PARENT on both sides.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_title_bar_view, null);
        titleImage = (ImageView) view.findViewById(R.id.titleIV);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLL);
        fiveImage = (ImageView) view.findViewById(R.id.fiveIV);
        sixImage = (ImageView) view.findViewById(R.id.sixIV);
        sevenTextView = (TextView) view.findViewById(R.id.sevenTV);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        firstBtn = (ImageLabelView) view.findViewById(R.id.firstBtn);
        secondBtn = (ImageLabelView) view.findViewById(R.id.secondBtn);
        thirdBtn = (ImageLabelView) view.findViewById(R.id.thirdBtn);
        forthBtn = (ImageLabelView) view.findViewById(R.id.forthBtn);
        leftImage = (ImageView) view.findViewById(R.id.leftImageView);

        // 取出自定义属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        // The numbers are positions in the CustomTitleBar styleable array. 0 and 1 are the two
        // texts, 2 to 9 are drawable ids and 10 to 14 are visibility flags.
        titleText = typedArray.getString(0);
        sevenText = typedArray.getString(1);

        // Visibility flags default to false, so the four buttons and the left image are hidden
        // unless the XML sets them true.
        firstVisible = typedArray.getBoolean(10, false);
        secondVisible = typedArray.getBoolean(11, false);
        thirdVisible = typedArray.getBoolean(12, false);
        forthVisible = typedArray.getBoolean(13, false);
        leftVisible = typedArray.getBoolean(14, false);

        // Each icon falls back to a fixed drawable when its attribute is absent, so every image
        // always gets a resource.
        titleImageRes = typedArray.getResourceId(2, R.drawable.ic_shoppingcat_xiala);
        firstIconRes = typedArray.getResourceId(3, R.drawable.ic_nav_praise_normal);
        secondIconRes = typedArray.getResourceId(4, R.drawable.ic_nav_collection_normal);
        thirdIconRes = typedArray.getResourceId(5, R.drawable.ic_nav_share);
        forthIconRes = typedArray.getResourceId(6, R.drawable.ic_nav_font_size);
        fiveIconRes = typedArray.getResourceId(7, R.drawable.ic_calendar);
        sixIconRes = typedArray.getResourceId(8, R.drawable.ic_product_search_r);
        leftIconRes = typedArray.getResourceId(9, R.drawable.ic_nav_back);

        titleImage.setImageResource(titleImageRes);
        titleTextView.setText(titleText);
        sevenTextView.setText(sevenText);
        firstBtn.setImageIcon(firstIconRes);
        secondBtn.setImageIcon(secondIconRes);
        thirdBtn.setImageIcon(thirdIconRes);
        forthBtn.setImageIcon(forthIconRes);
        fiveImage.setImageResource(fiveIconRes);
        sixImage.setImageResource(sixIconRes);
        leftImage.setImageResource(leftIconRes);
        // 取出自定义属性之后一定要调用recycle()方法
        typedArray.recycle();

        // Only these five views take visibility from attributes; the title image, fifth and sixth
        // images and second text keep the visibility set in the layout.
        if (firstVisible)
            firstBtn.setVisibility(View.VISIBLE);
        else
            firstBtn.setVisibility(View.GONE);

        if (secondVisible)
            secondBtn.setVisibility(View.VISIBLE);
        else
            secondBtn.setVisibility(View.GONE);

        if (thirdVisible)
            thirdBtn.setVisibility(View.VISIBLE);
        else
            thirdBtn.setVisibility(View.GONE);

        if (forthVisible)
            forthBtn.setVisibility(View.VISIBLE);
        else
            forthBtn.setVisibility(View.GONE);

        if (leftVisible)
            leftImage.setVisibility(View.VISIBLE);
        else
            leftImage.setVisibility(View.GONE);

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(view, param);
    }

    /**
     * Attaching a listener shows the button even if the XML flag hid it.
     */
    public void setFirstBtnOnClickListener(OnClickListener clickListener) {
        firstBtn.setVisibility(View.VISIBLE);
        firstBtn.setOnClickListener(clickListener);
    }

    public void setSecondBtnOnClickListener(OnClickListener clickListener) {
        secondBtn.setVisibility(View.VISIBLE);
        secondBtn.setOnClickListener(clickListener);
    }

    public void setThirdBtnOnClickListener(OnClickListener clickListener) {
        thirdBtn.setVisibility(View.VISIBLE);
        thirdBtn.setOnClickListener(clickListener);
    }

    public void setForthBtnOnClickListener(OnClickListener clickListener) {
        forthBtn.setVisibility(View.VISIBLE);
        forthBtn.setOnClickListener(clickListener);
    }

    public void setLeftImageOnClickListener(OnClickListener clickListener) {
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(clickListener);
    }

    /**
     * The listener goes on the whole title layout so the text and image are one tap target, while
     * only the image is made visible.
     */
    public void setTitleImageOnClickListener(OnClickListener clickListener) {
        titleImage.setVisibility(View.VISIBLE);
        titleLayout.setOnClickListener(clickListener);
    }

    public void setFiveImageOnClickListener(OnClickListener clickListener) {
        fiveImage.setVisibility(View.VISIBLE);
        fiveImage.setOnClickListener(clickListener);
    }

    public void setSixImageOnClickListener(OnClickListener clickListener) {
        sixImage.setVisibility(View.VISIBLE);
        sixImage.setOnClickListener(clickListener);
    }

    public void setSevenTVOnClickListener(OnClickListener clickListener) {
        sevenTextView.setVisibility(View.VISIBLE);
        sevenTextView.setOnClickListener(clickListener);
    }

    /**
     * Type numbers: 0 is the title area, -1 the left image, 1 to 4 the labelled buttons, 5 and 6
     * the extra images and 7 the second text. Any other value is ignored without error.
     */
    public void setBtnOnClickListener(int type, OnClickListener clickListener) {
        switch (type) {
            case 0:
                titleImage.setVisibility(View.VISIBLE);
                titleLayout.setOnClickListener(clickListener);
                break;
            case -1:
                leftImage.setVisibility(View.VISIBLE);
                leftImage.setOnClickListener(clickListener);
                break;
            case 1:
                firstBtn.setVisibility(View.VISIBLE);
                firstBtn.setOnClickListener(clickListener);
                break;
            case 2:
                secondBtn.setVisibility(View.VISIBLE);
                secondBtn.setOnClickListener(clickListener);
                break;
            case 3:
                thirdBtn.setVisibility(View.VISIBLE);
                thirdBtn.setOnClickListener(clickListener);
                break;
            case 4:
                forthBtn.setVisibility(View.VISIBLE);
                forthBtn.setOnClickListener(clickListener);
                break;
            case 5:
                fiveImage.setVisibility(View.VISIBLE);
                fiveImage.setOnClickListener(clickListener);
                break;
            case 6:
                sixImage.setVisibility(View.VISIBLE);
                sixImage.setOnClickListener(clickListener);
                break;
            case 7:
                sevenTextView.setVisibility(View.VISIBLE);
                sevenTextView.setOnClickListener(clickListener);
                break;
        }
    }

    public void setTitleTextView(String title) {
        // A null title is ignored, so the current text stays.
        if (title != null)
            titleTextView.setText(title);
    }

    public void setSixIV(int resource) {
        sixImage.setImageResource(resource);
    }

    public void setSevenTextView(String sevenText) {
        if (sevenText != null)
            sevenTextView.setText(sevenText);
    }

    public String getTitleTextView() {
        // The returned title is trimmed, so surrounding spaces in the shown text are dropped.
        return titleTextView.getText().toString().trim();
    }

    /**
     * Returns the second labelled button itself, whose default icon is the collection icon, so
     * callers can change its state directly.
     */
    public ImageLabelView getCollectILV() {
        return secondBtn;
    }


}
