/*
 * A FrameLayout that, while it is being constructed, inflates one layout resource into itself and
 * then sends every later addView call into a view with id children_container inside that layout.
 * The resource comes from the fromLayout XML attribute, or from the subclass's
 * getDefaultLayoutResId when the attribute is absent. The inflated root is the only child added to
 * the frame itself, and each addView overload tells it apart by identity through fromLayoutView.
 * Order matters: the root must be inflated and added before container is looked up.
 */
package com.seltatra.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seltatra.commons.CommonsResources;
import com.seltatra.gaia.GaiaConstants;

/**
 * 用来简化复用的自定义Layout的设计过程.
 * 你只需要继承这个类, 实现{@link #getDefaultLayoutResId()}方法, 也可以在xml中用fromLayout属性指定布局.
 * 每当{@link #addView}时, 会放进一个内部的viewgroup去,
 * <em>内部容器的ID是{@code children_container}</em>
 * 所以当你需要addView()的时候需要注意这一点
 */
public abstract class FromLayoutFileLayout extends FrameLayout {

    private static final String TAG = GaiaConstants.getClassTag(FromLayoutFileLayout.class);

    /**
     * Found inside the inflated layout, so that layout must contain the children_container id for
     * the redirected addView calls to work.
     */
    private ViewGroup container;

    /**
     * Set before the root is added, so the identity checks in addView can recognise it.
     */
    private View fromLayoutView;

    /**
     * Both constructors inflate during construction, so getDefaultLayoutResId runs before a
     * subclass's own field initializers and must not depend on them.
     */
    public FromLayoutFileLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FromLayoutFileLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Read custom xml attribute.
     */
    protected void readAttributes(@NonNull Context context, @NonNull AttributeSet attrs) {
        // Default style attribute and resource are both 0, so the defStyleAttr given to the
        // three-argument constructor is not applied here.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                CommonsResources.styleable.FromLayoutFileLayout, 0, 0);
        inflateFromLayout(ta);
        ta.recycle();
        // Looked up only after inflation, because the container exists only inside the inflated
        // tree.
        container = findViewById(CommonsResources.id.children_container);
    }

    /**
     * 从fromLayout属性(没有时用默认布局)加载布局并加到自身
     */
    private void inflateFromLayout(TypedArray ta) {
        // An absent attribute yields -1 and falls back to the default: fromLayout="@layout/x" uses
        // x, and no attribute uses getDefaultLayoutResId().
        int layoutId = ta.getResourceId(CommonsResources.styleable.FromLayoutFileLayout_fromLayout, -1);
        if (layoutId < 0) {
            layoutId = getDefaultLayoutResId();
        }
        // The null root means the file's own layout_ attributes on its root are not applied, and
        // addView(View) gives it default params instead.
        fromLayoutView = inflate(getContext(), layoutId, null);
        if (fromLayoutView == null) {
            throw new IllegalStateException("can not inflate fromLayout attribute as a View");
        }
        // This passes through the overridden addView, which sends it to the frame because
        // fromLayoutView already holds it.
        addView(fromLayoutView);
    }

    @Override
    public void addView(View child) {
        if (child == fromLayoutView) {
            super.addView(child);
            return;
        }
        // Any other view goes into the inner container, and in the overloads below the index
        // refers to the container's children.
        container.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (child == fromLayoutView) {
            super.addView(child, index);
            return;
        }
        container.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (child == fromLayoutView) {
            super.addView(child, width, height);
            return;
        }
        container.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child == fromLayoutView) {
            super.addView(child, params);
            return;
        }
        // LayoutInflater adds child elements written inside this layout's XML tag through this
        // overload, so they end up in the container.
        container.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == fromLayoutView) {
            super.addView(child, index, params);
            return;
        }
        container.addView(child, index, params);
    }

    /**
     * 子类实现, 用来指定布局文件的resId
     */
    protected abstract int getDefaultLayoutResId();
}
