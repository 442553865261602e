/*
 * Gathers unrelated helpers in one class, whose int type selects behaviour where it matters. As an
 * HTTP request initializer, it installs itself as the interceptor. intercept then rewrites long
 * GET requests, or methods the transport does not support, as POST with an override header. Other
 * instance methods give a preference summary, a percent formatter, a clock or store config chosen
 * by type, card padding and tab indicator bounds. Static helpers read calendar item style
 * attributes and wrap Health Connect units.
 */
package app.ui2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import androidx.core.util.Preconditions;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import androidx.health.connect.client.units.Length;
import androidx.health.connect.client.units.Percentage;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.UrlEncodedContent;

import app.chart.view.ValueFormatter;

import app.scoping.DelegateProvider;

import java.io.IOException;

import keys.StringUtils2;

import com.google.android.datatransport.runtime.time.WallTimeClock;

import app.billing.model.SharedStateHolder;

import tabs.MeasurableView;

public class StyleHelper implements HttpRequestInitializer, HttpExecuteInterceptor, Preference.SummaryProvider, DelegateProvider, ValueFormatter {
    public static volatile StyleHelper defaultInstance;
    public static StyleHelper cachedInstance;
    /**
     * get returns the store config when this is 13 and a WallTimeClock for any other value. The
     * style constructor sets 11 and getInstance uses 0.
     */
    public final int type;

    public StyleHelper(int i) {
        this.type = i;
    }

    public static StyleHelper fromStyle(Context context, int styleResId) {
        // A zero resource id throws IllegalArgumentException before any attribute is read.
        Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray typedArray = context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem);
        // Absent insets default to 0, and the four values become the left, top, right and bottom
        // fields of the Rect.
        int insetLeft = typedArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetLeft, 0);
        int insetTop = typedArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetTop, 0);
        int insetRight = typedArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetRight, 0);
        int insetBottom = typedArray.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetBottom, 0);
        Rect rect = new Rect(insetLeft, insetTop, insetRight, insetBottom);
        ColorStateList fillColor = MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialCalendarItem_itemFillColor);
        ColorStateList textColor = MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialCalendarItem_itemTextColor);
        ColorStateList strokeColor = MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialCalendarItem_itemStrokeColor);
        int strokeWidth = typedArray.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0);
        ShapeAppearanceModel shapeModel = ShapeAppearanceModel.builder(context, typedArray.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearance, 0),
                typedArray.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0)).build();
        // Recycled only after every attribute, including the shape ids, has been read, because a
        // recycled TypedArray must not be used again.
        typedArray.recycle();
        return new StyleHelper(fillColor, textColor, strokeColor, strokeWidth, shapeModel, rect);
    }

    public StyleHelper(ColorStateList colorStateList, ColorStateList colorStateList2, ColorStateList colorStateList3, int i, ShapeAppearanceModel shapeModel, Rect rect) {
        this.type = 11;
        // Any negative inset throws IllegalArgumentException; zero is allowed.
        Preconditions.checkArgumentNonnegative(rect.left);
        Preconditions.checkArgumentNonnegative(rect.top);
        Preconditions.checkArgumentNonnegative(rect.right);
        Preconditions.checkArgumentNonnegative(rect.bottom);
    }

    @Override
    public void initialize(HttpRequest params) {
        // Registering itself means intercept runs on this request when it is executed.
        params.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) throws IOException {
        // Sends the request as POST when a GET URL is too long or the method is not in the supported list
        String method = request.getRequestMethod();
        boolean tunnel = false;
        // POST requests are never changed.
        if (!method.equals("POST")) {
            // build() gives the full URL string, so a 3000-character GET URL, for example, is
            // tunnelled even when the transport supports GET.
            if (method.equals("GET") && request.getUrl().build().length() > 2048) {
                tunnel = true;
            } else {
                // A method that the transport does not support must be tunnelled.
                tunnel = !request.getTransport().supportsMethod(method);
            }
        }
        if (tunnel) {
            String originalMethod = request.getRequestMethod();
            request.setRequestMethod("POST");
            // The header carries the real method, for example X-HTTP-Method-Override: GET,
            // alongside the POST.
            request.getHeaders().set("X-HTTP-Method-Override", originalMethod);
            if (originalMethod.equals("GET")) {
                // The clone is taken before the request URL is cleared, so the form body is built
                // from the URL's data as it was before clearing.
                GenericUrl clone = request.getUrl().clone();
                request.setContent(new UrlEncodedContent(clone));
                request.getUrl().clear();
                return;
            }
            // A tunnelled method other than GET, such as an unsupported PATCH, keeps its body, and
            // gets an empty one only when it had none.
            if (request.getContent() == null) {
                request.setContent(new EmptyContent());
            }
        }
    }

    public static StyleHelper getInstance() {
        // Double-checked locking on the class, with the volatile field, builds one type-0
        // instance. The main-looper Handler made here is not kept.
        if (defaultInstance == null) {
            synchronized (StyleHelper.class) {
                if (defaultInstance == null) {
                    StyleHelper styleHelper = new StyleHelper(0);
                    new Handler(Looper.getMainLooper());
                    defaultInstance = styleHelper;
                }
            }
        }
        return defaultInstance;
    }

    public Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        // 64 is PackageManager.GET_SIGNATURES; an unknown package name throws
        // NameNotFoundException.
        return packageManager.getPackageInfo(str, 64).signatures;
    }

    @Override
    public Object get() {
        Object defaults;
        switch (this.type) {
            case 13:
                defaults = EventStoreModule_StoreConfigFactory.storeConfig();
                break;
            default:
                defaults = new WallTimeClock();
                break;
        }
        return defaults;
    }

    public void applyCardElevation(SharedStateHolder sharedStateHolder, float f) {
        // secondary holds the CardView and primary its CardDrawable; the float is stored as the
        // drawable's radius.
        CardView cardView = (CardView) sharedStateHolder.secondary;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        card.CardDrawable cardDrawable = (card.CardDrawable) ((Drawable) sharedStateHolder.primary);
        // Padding is recomputed and the drawable redrawn only when the radius or either flag
        // differs, so repeated calls with the same values do no work.
        if (f != cardDrawable.radius || cardDrawable.compatPadding != useCompatPadding || cardDrawable.preventCornerOverlap != preventCornerOverlap) {
            cardDrawable.radius = f;
            cardDrawable.compatPadding = useCompatPadding;
            cardDrawable.preventCornerOverlap = preventCornerOverlap;
            cardDrawable.updatePadding(null);
            cardDrawable.invalidateSelf();
        }
        // Without compat padding, the card gets no padding at all.
        if (!cardView.getUseCompatPadding()) {
            sharedStateHolder.setCardPadding(0, 0, 0, 0);
            return;
        }
        card.CardDrawable cardDrawable2 = (card.CardDrawable) ((Drawable) sharedStateHolder.primary);
        float f2 = cardDrawable2.radius;
        float f3 = cardDrawable2.shadowSize;
        boolean preventCornerOverlap2 = cardView.getPreventCornerOverlap();
        // Padding is rounded up, so 3.2 becomes 4. Horizontal padding goes on left and right,
        // vertical padding on top and bottom.
        int iCeil = (int) Math.ceil(card.CardDrawableHelper.calculateHorizontalPadding(f2, f3, preventCornerOverlap2));
        int iCeil2 = (int) Math.ceil(card.CardDrawableHelper.calculateVerticalPadding(f2, f3, preventCornerOverlap2));
        sharedStateHolder.setCardPadding(iCeil, iCeil2, iCeil, iCeil2);
    }

    @Override
    public String format(float f) {
        // The cast truncates toward zero, so 0.456 gives 45 and -0.019 gives 0 before the suffix
        // is added.
        return StringUtils2.appendPercent(new StringBuilder(), (int) (f * 100.0f), " %");
    }

    public void updateIndicatorBounds(TabLayout tabLayout, View view, View view2, float f, Drawable drawable) {
        RectF rectFTabBounds = tabBounds(tabLayout, view);
        RectF rectFTabBounds2 = tabBounds(tabLayout, view2);
        // Left and right move linearly from the first tab's bounds to the second's as f goes from
        // 0 to 1; for example, a left edge going from 0 to 200 gives 50 at f = 0.25. Top and
        // bottom keep the drawable's current values.
        drawable.setBounds(AnimationUtils.lerp((int) rectFTabBounds.left, (int) rectFTabBounds2.left, f), drawable.getBounds().top, AnimationUtils.lerp((int) rectFTabBounds.right, (int) rectFTabBounds2.right, f), drawable.getBounds().bottom);
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // Null or empty text shows the library's not-set string instead.
        return TextUtils.isEmpty(editTextPreference.getText()) ? editTextPreference.getContext().getString(androidx.preference.R.string.not_set) : editTextPreference.getText();
    }

    public static RectF tabBounds(TabLayout tabLayout, View view) {
        // A null view gives an empty rect; full-tab bounds are used when the indicator is full width or the
        // view cannot report its content size.
        return view == null ? new RectF() : (tabLayout.isTabIndicatorFullWidth() || !(view instanceof MeasurableView)) ? new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()) : getContentBounds((MeasurableView) view);
    }

    public static RectF getContentBounds(final MeasurableView measurableView) {
        final int contentWidth = measurableView.getContentWidth();
        final int contentHeight = measurableView.getContentHeight();
        // The width is at least 24 dp; for example, 40 px of content on a 3x screen widens to 72
        // px.
        int iA = (int) ViewUtils.dpToPx(measurableView.getContext(), 24);
        if (contentWidth >= iA) {
            iA = contentWidth;
        }
        int left = measurableView.getLeft();
        final int right = measurableView.getRight();
        // This is the integer centre of the view. With left 100 and right 300 it is 200, so a
        // 72-px width runs from 164 to 236, and the top sits half the content height above the
        // vertical centre.
        final int i = (right + left) / 2;
        final int top = measurableView.getTop();
        final int bottom = measurableView.getBottom();
        final int i2 = (top + bottom) / 2;
        return new RectF(i - (iA / 2), i2 - (contentHeight / 2), i + (iA / 2), i / 2 + i2);
    }

    /**
     * No range check is made here; the value passes straight to the Percentage constructor.
     */
    public static Percentage createDistance(double d) {
        return new Percentage(d);
    }

    public static Length createMeters(double d) {
        return Length.meters(d);
    }
}
