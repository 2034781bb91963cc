/*
 * Serves three callback roles, and each role casts the target passed to the constructor to the
 * type it needs. As a filter listener the target must be a CorporateCardsFragment. As a task
 * continuation the target must be a TaskCompletionSource. The my-location handler does not use the
 * target.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;
import ru.taltavia.faktura.jur.ui.fragment.CorporateCardsFragment;

/**
 * Общий обработчик: результат фильтрации корпоративных карт и продолжение задачи
 */
public final class MapWrapperHelper implements Continuation,
    GoogleMap.OnMyLocationButtonClickListener, CorporateCardsAdapter.FilterResultListener{

    private final Object target;

    public MapWrapperHelper(Object object) {
        this.target = object;
    }

    @Override
    public void onFilterResult(boolean isEmpty) {
        CorporateCardsFragment fragment = (CorporateCardsFragment) target;
        if (isEmpty) {
            fragment.viewState.setEmptyShow(R.string.filter_nothing_found);
        } else fragment.viewState.emptyHide();
        fragment.viewState.contentShow();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default my-location behaviour.
        return false;
    }

    /**
     * Copies the task's result or exception into the source. The trySet calls leave an already
     * completed source unchanged, and requireNonNull throws if a failed task reports no exception.
     */
    @Override
    public Object then(Task task) {
        TaskCompletionSource source = (TaskCompletionSource) target;
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else source.trySetException(Objects.requireNonNull(task.getException()));
        return null;
    }
}
