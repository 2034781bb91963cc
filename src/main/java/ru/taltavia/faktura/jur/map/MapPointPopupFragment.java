/*
 * Popup fragment that shows one or more map points. Each point gets a header, its distance, a
 * weekly work schedule, ATM services and currencies, and a description loaded from the network.
 * onCreateView reads the points from the arguments and restores saved descriptions and errors.
 * Each position is then either drawn at once or drawn with a progress indicator while a
 * GetPOIDescription request runs. Each DescriptionListener reports back through
 * setPointDescription; once every position has a result, both view groups are cleared and all
 * points are redrawn after one second. The route and show-on-map buttons pass the first point to
 * the parent fragment manager as fragment results.
 */
package ru.taltavia.faktura.jur.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetPOIDescription;
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.jur.model.PoiDescription;
import ru.taltavia.faktura.jur.platform_services.maps.InputPoint;
import ru.taltavia.faktura.jur.platform_services.maps.PointType;
import ru.taltavia.faktura.jur.platform_services.maps.WorkSchedule;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.fragment.PopupFragment;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.ActionUtils;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

public class MapPointPopupFragment extends PopupFragment {

    private static final String SAVED_DATA = "saved_bundle_data";
    private static final String POINTS_KEY = "points_key";
    private static final String SHOW_MAP_KEY = "show_map_key";
    private static final String ERRORS_KEY = "errors_key";

    /**
     * Results keyed by point position. A key holding null marks a finished request that failed,
     * and it still counts toward completion in setPointDescription.
     */
    public SparseArray<PoiDescription> descriptions;

    /**
     * One header per point; each is inflated from map_point_details and later treated as an
     * ExpandableLayout.
     */
    public LinearLayout headersGroup;
    /**
     * Holds the details directly when there is a single point; with two or more points, the
     * details go inside each header instead.
     */
    public LinearLayout pointsGroup;
    /**
     * Read from the arguments in onCreateView; list order defines the position keys used by
     * descriptions, errors and DescriptionListener.
     */
    public ArrayList<InputPoint> points;
    /**
     * Error messages keyed by position, filled by DescriptionListener and shown for positions that
     * have no description.
     */
    public SparseArray<String> errors;

    /**
     * The points are copied into an ArrayList because a Bundle stores parcelable lists only as
     * ArrayList. showMapButton controls both the show-on-map button and the blurred background.
     */
    public static MapPointPopupFragment newInstance(Collection<? extends InputPoint> points,
                                                    boolean showMapButton) {
        MapPointPopupFragment f = new MapPointPopupFragment();

        Bundle bundle = new Bundle();
        ArrayList<InputPoint> array = new ArrayList<>(points);
        bundle.putParcelableArrayList(POINTS_KEY, array);
        bundle.putBoolean(SHOW_MAP_KEY, showMapButton);

        f.setArguments(bundle);
        f.setPageNameExtra("office-detail-page", null);
        return f;
    }

    /**
     * Needs points to be set, as done in onCreateView. A failed request calls this with null so
     * the position still counts as done. The rebuild starts once the number of stored keys equals
     * points.size(): with 3 points, keys 0, 1 and 2 must all be present. A repeated put for the
     * same position does not raise the count.
     */
    public final void setPointDescription(@IntRange(from = 0) int position, PoiDescription pointDescription) {
        if (descriptions == null) {
            descriptions = new SparseArray<>(points.size());
        }
        descriptions.put(position, pointDescription);
        if (descriptions.size() == points.size()) {
            // Posted on the header container with a 1000 delay; it redraws every point without
            // progress, using whatever results are stored at that moment.
            headersGroup.postDelayed(() -> {
                pointsGroup.removeAllViews();
                headersGroup.removeAllViews();
                for (int i = 0; i < points.size(); i++) {
                    inflatePoint(points.get(i), descriptions.get(i), false);
                }
            }, 1000);
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return null;
    }

    @Override
    public boolean isBlurredBackground() {
        // Blurs only when the show-map flag was passed as true; missing arguments count as false.
        return getArguments() != null && getArguments().getBoolean(SHOW_MAP_KEY);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Both the route and the show-on-map buttons act on the first point in the arguments; with
        // no points they do nothing.
        InputPoint point = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<InputPoint> parcelableArrayList =
                    arguments.getParcelableArrayList(POINTS_KEY);
            if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
                point = parcelableArrayList.get(0);
            }
        }

        switch (v.getId()) {
            case R.id.action_route:
                if (point != null) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", point.latitude);
                    bundle.putDouble("longitude", point.longitude);
                    getParentFragmentManager().setFragmentResult("routePositionClick", bundle);
                }
                break;
            case R.id.action_show_on_map:
                if (point != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("inputPoint", point);
                    getParentFragmentManager().setFragmentResult("showMapObject", bundle);

                    // Runs only after the showMapObject result has been set, so the parent
                    // receives the point first.
                    customBackBehaviour();
                }
                break;
            default:
                // Other clicks, including those on PopupFragment's own views, go to the base
                // class.
                super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_point, content);

        points = getArguments() != null ? getArguments().getParcelableArrayList(POINTS_KEY) : null;
        // With no points, the root is returned with no listeners, requests or point views set up.
        if (points == null || points.isEmpty()) {
            return root;
        }

        // Restored descriptions and errors are used for the positions that already had a result.
        // Requests run again for every position without one.
        if (savedInstanceState != null) {
            descriptions = savedInstanceState.getSparseParcelableArray(SAVED_DATA);
            Bundle savedErrors = savedInstanceState.getBundle(ERRORS_KEY);
            if (savedErrors != null) {
                errors = new SparseArray<>(points.size());
                for (String key : savedErrors.keySet()) {
                    // Error keys were saved as decimal position strings in onSaveInstanceState and
                    // are parsed back to ints here.
                    errors.put(Integer.parseInt(key), savedErrors.getString(key));
                }
            }
        }
        root.findViewById(R.id.action_route).setOnClickListener(this);
        root.findViewById(R.id.action_show_on_map).setOnClickListener(this);
        root.findViewById(R.id.action_show_on_map).setVisibility(
                getArguments() != null && getArguments().getBoolean(SHOW_MAP_KEY) ? View.VISIBLE : View.GONE);

        UiUtilsKt.fixBottomMargin(root.findViewById(R.id.actions), root);

        pointsGroup = root.findViewById(R.id.info);
        headersGroup = root.findViewById(R.id.points_headers);
        RequestManager requestManager = RequestManager.getInstance();
        for (int i = 0; i < points.size(); i++) {
            // A request is needed when there are no saved descriptions or this position's key is
            // absent; a saved null value counts as already having a result.
            if (descriptions == null || descriptions.indexOfKey(i) < 0) {
                GetPOIDescription description = new GetPOIDescription(points.get(i).id, false);
                // The listener keeps i so the asynchronous result lands in the right slot.
                description.listener = new DescriptionListener(i);
                requestManager.execute(description);

                // Drawn now with progress; the full redraw in setPointDescription replaces this
                // view later.
                inflatePoint(points.get(i), null, true);
            } else {
                inflatePoint(points.get(i), descriptions.get(i), false);
            }
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; restore then yields null, and every position is requested again.
        outState.putSparseParcelableArray(SAVED_DATA, descriptions);
        if (errors != null) {
            Bundle errorsBundle = new Bundle();
            for (int i = 0; i < errors.size(); i++) {
                // Bundle keys must be strings, so each position is stored as its decimal text, for
                // example position 2 becomes "2".
                errorsBundle.putString(String.valueOf(errors.keyAt(i)), errors.valueAt(i));
            }
            outState.putBundle(ERRORS_KEY, errorsBundle);
        }
    }

    /**
     * Appends one header to headersGroup and adds details under it or under pointsGroup, so
     * callers must clear both groups before a full redraw. With showProgress set, only the header,
     * schedule and ATM details are drawn, plus a progress view. Otherwise the description or error
     * text is added and expansion is set up.
     */
    public final void inflatePoint(@NonNull InputPoint point, PoiDescription description, boolean showProgress) {
        ViewGroup headerGroup = (ViewGroup) LayoutInflater.from(headersGroup.getContext()).
                inflate(R.layout.map_point_details, headersGroup, false);
        headersGroup.addView(headerGroup);

        // With one point, the details go to pointsGroup; with several points, they live inside
        // each expandable header.
        ViewGroup expandItemsGroup = points.size() < 2 ? pointsGroup : headerGroup;

        ViewGroup pointContent = headerGroup.findViewById(R.id.header);
        TextView textView = pointContent.findViewById(R.id.name);
        textView.setText(point.name);

        textView = pointContent.findViewById(R.id.address);
        textView.setText(point.address);

        textView = pointContent.findViewById(R.id.distance_text);
        // A negative distance hides the text but keeps its space, because INVISIBLE, not GONE, is
        // used.
        textView.setVisibility(point.distance >= 0 ? View.VISIBLE : View.INVISIBLE);
        Context context = expandItemsGroup.getContext();
        textView.setText(StringUtilsKt.formatDistance(point.distance,
                context == null ? null : context.getString(R.string.meter),
                context == null ? null : context.getString(R.string.kilometer)));

        // Called before point.schedule is checked on the next line.
        point.setWorkTime();
        if (point.schedule != null) {
            context = expandItemsGroup.getContext();

            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.item_work_time, expandItemsGroup);
            ViewGroup itemWorkTimeView = expandItemsGroup.findViewById(R.id.work_description);


            final TextView value = itemWorkTimeView.findViewById(R.id.value);

            if (point.schedule.isWorkAroundTheClock()) {
                value.setText(R.string.around_the_clock);
                // hide week schedule
                itemWorkTimeView.findViewById(R.id.week).setVisibility(View.GONE);
            } else {
                // Whether the point is open is checked against a calendar in the device's zone,
                // while the highlighted day below uses the point's own time zone when it has one.
                boolean isWorkingTime = point.schedule.isWork(Calendar.getInstance());
                Calendar calendar = Calendar.getInstance();
                if (point.schedule.timeZone != null) {
                    // work with point timezone
                    calendar.setTimeZone(point.schedule.timeZone);
                }
                // day is compared with the row index i, which runs from 0 to 6; a value outside
                // that range highlights no row.
                int day = WorkSchedule.getCalendarDay(calendar.get(Calendar.DAY_OF_WEEK));

                String todayWorkText = point.schedule.getTodayWorkText();
                String todayWorkingTime = todayWorkText == null
                        ? context.getString(R.string.not_work) : todayWorkText;
                // "Not working now" is shown only when today has working hours but the point is
                // closed at this moment. With no hours today, the today line shows the not_work
                // text instead.
                if (todayWorkText != null && !isWorkingTime) {
                    value.setText(R.string.not_work_now);
                } else {
                    value.setText(context.getString(R.string.today_work_time, todayWorkingTime));
                }

                final ViewGroup weekGroup = itemWorkTimeView.findViewById(R.id.week);

                // The week layout must have seven rows, each holding the day name and a first
                // period TextView at child 1; any extra periods are appended as new children.
                for (int i = 0; i < 7; i++) {
                    ViewGroup dayOfWeekGroup = (ViewGroup) weekGroup.getChildAt(i);
                    final TextView workPeriodView = (TextView) dayOfWeekGroup.getChildAt(1);
                    String[] periods = point.schedule.getPeriods(i);
                    if (periods == null || periods.length == 0) {
                        // A day with no periods shows X followed by a line break.
                        workPeriodView.setText("X\n");
                    } else {
                        for (int j = 0; j < periods.length; j++) {
                            if (j == 0) {
                                workPeriodView.setText(periods[j]);
                            } else {
                                TextView child =
                                        (TextView) inflater.inflate(R.layout.work_period,
                                                dayOfWeekGroup, false);
                                child.setText(periods[j]);
                                dayOfWeekGroup.addView(child);
                                if (i == day) {
                                    child.setTextColor(Color.WHITE);
                                }
                            }
                        }
                    }
                    // Today's row is drawn white, on a background chosen by whether the point is
                    // open now.
                    if (i == day) {
                        TextView dayName =
                                dayOfWeekGroup.findViewById(R.id.name);
                        dayName.setTextColor(Color.WHITE);
                        workPeriodView.setTextColor(Color.WHITE);
                        UiUtilsKt.setBackgroundResourceWithPaddings(dayOfWeekGroup, isWorkingTime ? R.drawable.work_day_now_bg : R.drawable.work_day_closed_bg);
                    }
                }
            }
        }

        if (point.type == PointType.ATM || point.type == PointType.ATM_PARTNER) {
            context = expandItemsGroup.getContext();
            LinearLayout atmDetails = UiUtils.getVerticalLinearLayout(context);
            boolean hasDetails = false;

            String atmInfo = point.info;
            // The letters h and u in the info string each add a service label.
            if (!TextUtils.isEmpty(atmInfo)) {
                String allInfo = StringUtilsKt.joinToString(", ",
                        atmInfo.contains("h") ?
                                context.getString(R.string.atm_services_h) :
                                "",
                        atmInfo.contains("u") ?
                                context.getString(R.string.atm_services_u) :
                                "");

                hasDetails |= PropsHelper.addPropsView(atmDetails.getContext().getString(R.string.atm_services), allInfo, atmDetails);
            }

            String currencies = point.discount;
            // For ATMs, the discount field is read as currency letters: R, U and E become RUB, USD
            // and EUR.
            if (!TextUtils.isEmpty(currencies)) {
                String currs = StringUtilsKt.joinToString(", ",
                        currencies.contains("R") ? "RUB" : "",
                        currencies.contains("U") ? "USD" : "",
                        currencies.contains("E") ? "EUR" : "");

                hasDetails |= PropsHelper.addPropsView(atmDetails.getContext().getString(R.string.atm_curr), currs, atmDetails);
            }

            // A spacer of horizontal_margin height follows the details, and a details layout with
            // no children is never attached.
            if (hasDetails) {
                int margin = Metrics.getDimensionPixelSize(R.dimen.horizontal_margin);
                Space space = new Space(atmDetails.getContext());
                atmDetails.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin));
            }
            if (atmDetails.getChildCount() > 0) {
                expandItemsGroup.addView(atmDetails);
            }
        }

        if (showProgress) {
            headerGroup.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } else {// Описание места
            if (description != null) {
                Context propsContext = expandItemsGroup.getContext();
                LinearLayout propsGroup = UiUtils.getVerticalLinearLayout(propsContext);

                String desc = description.getDescription();
                if (desc != null) {
                    desc = desc.trim();
                    PropsHelper.addPropsView(propsGroup.getContext().getString(R.string.description), desc, propsGroup);
                }

                List<String> phones = description.getPhones(), urls = description.getUrls();
                // The contacts title and rows appear only when there is at least one phone or URL.
                if (!phones.isEmpty() || !urls.isEmpty()) {
                    String contactTitle =
                            propsGroup.getContext().getString(R.string.discount_contacts);
                    if (!TextUtils.isEmpty(contactTitle)) {
                        ViewGroup layout = (ViewGroup) View.inflate(propsGroup.getContext(), R.layout.props_name, propsGroup);
                        // View.inflate with a root returns propsGroup itself, so the new title is
                        // its last child.
                        TextView titleView = (TextView) layout.getChildAt(propsGroup.getChildCount() - 1);
                        titleView.setText(contactTitle);
                    }

                    for (String phone : phones) {
                        View.inflate(propsContext, R.layout.poi_contact, propsGroup);
                        ViewGroup phoneContainer = (ViewGroup) propsGroup.getChildAt(propsGroup.getChildCount() - 1);
                        TextView phoneText = phoneContainer.findViewById(R.id.text);
                        phoneText.setText(phone);
                        // Each phone row dials its own captured number using the details context.
                        phoneText.setOnClickListener(v -> ActionUtils.actionDial(propsContext, phone));
                    }
                    for (String url : urls) {
                        View.inflate(propsContext, R.layout.poi_contact, propsGroup);
                        ViewGroup webContainer = (ViewGroup) propsGroup.getChildAt(propsGroup.getChildCount() - 1);
                        TextView urlView = webContainer.findViewById(R.id.text);
                        urlView.setText(url);
                        // URL rows open their link in the current base activity rather than in
                        // propsContext.
                        urlView.setOnClickListener(v -> ActionUtils.actionView(FakturaApp.getInstance().getCurrentBaseActivity(), url));
                        urlView.setTag(url);

                        ImageView urlImg = webContainer.findViewById(R.id.contact_img);
                        urlImg.setImageResource(R.drawable.ic_contact_web);
                    }
                }

                // A spacer of EDGE_MARGIN is added, and the group attached, only when some
                // description or contact row exists.
                if (propsGroup.getChildCount() > 0) {
                    int margin = Metrics.EDGE_MARGIN;
                    Space space = new Space(propsGroup.getContext());
                    propsGroup.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin));
                    expandItemsGroup.addView(propsGroup);
                }
            } else {
                // If any errors are recorded, this position's message is used, which is null if it
                // had none; with no errors at all, the generic no-info string is shown.
                String error = errors != null ? errors.get(points.indexOf(point)) :
                        getString(R.string.no_info_from_bank);

                LayoutInflater.from(expandItemsGroup.getContext()).inflate(R.layout.item_empty_text, expandItemsGroup);
                TextView emptyText = expandItemsGroup.findViewById(R.id.empty_text);
                emptyText.setText(error);
            }

            headerGroup.findViewById(R.id.progress).setVisibility(View.GONE);
            ExpandableLayout expandable = ((ExpandableLayout) headerGroup);
            // Expansion is offered only when the header holds more children than it shows
            // collapsed. Several points get a tappable header with an arrow, while a lone point is
            // toggled on its own.
            if (expandable.getChildCount() > expandable.collapsedCount) {
                if (points.size() != 1) {
                    headerGroup.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                    headerGroup.findViewById(R.id.header).setOnClickListener(v -> {
                        expandable.toggle();
                        AnimUtils.rotate(expandable.findViewById(R.id.arrow), !expandable.isExpanded, 300);
                    });
                } else {
                    // Posted, so the toggle runs on a later main-thread turn, after the views just
                    // added are in place.
                    headerGroup.post(expandable::toggle);
                }
            }
        }
    }

    /**
     * Receives the result of one GetPOIDescription request for a fixed position and stores it in
     * the fragment's descriptions or errors.
     */
    public class DescriptionListener extends NotVisibleRequestListener {
        public int position;

        public DescriptionListener(int position) {
            this.position = position;
        }

        @Override
        public void onRequestConnectionError(Request request, String errorMessage) {
            Analytics.logLastNetworkException(request, errorMessage);
            // The errors map is created on first use, and the position is then marked done with a
            // null description.
            if (errors == null) {
                errors = new SparseArray<>(points.size());
            }
            errors.put(position, errorMessage);
            setPointDescription(position, null);
        }

        @Override
        public void onRequestCustomError(Request request, CustomRequestException customRequestError) {
            Analytics.logLastCustomException(request, customRequestError);
            if (errors == null) {
                errors = new SparseArray<>(points.size());
            }
            errors.put(position, customRequestError.getMessage());
            setPointDescription(position, null);
            // Error code 7 also removes the stored location-database update date, then asks
            // ObjectsLocationUpdate whether a new update request is needed.
            switch (customRequestError.errorCode) {
                // Сбрасываем кэш объектов
                case 7:
                    RequestManager requestManager = RequestManager.getInstance();
                    SharedPreferences prefs = FakturaApp.getPrefs();
                    prefs.edit().remove("LAST_UPDATE_DATE_OF_LOCATION_DB").apply();
                    ObjectsLocationUpdate.checkNeedRequest(prefs, requestManager);
            }
        }

        @Override
        public void setBundle(Bundle data) {
            // A successful description arrives under the same saved_bundle_data key that is used
            // for the saved state.
            setPointDescription(position, data.getParcelable(SAVED_DATA));
        }
    }
}
