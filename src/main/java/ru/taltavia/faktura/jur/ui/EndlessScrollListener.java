package ru.taltavia.faktura.jur.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls loadMore when scrolling nears the end of a LinearLayoutManager list. Subclasses report the
 * loading, empty and adapter states that gate it.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final String CURRENT_PAGE_KEY = "current_page_key";
    private static final String PREVIOUS_COUNT_KEY = "previous_count_key";
    private static final String LOADING_KEY = "loading_key";
    // сколько элементов до конца списка должно остаться, чтобы начать подгрузку
    private static final int PAGE_END_THRESHOLD = 10;

    public int currentPage = 1;
    public int previousTotalItemCount;
    public boolean loading = true;
    public LinearLayoutManager linearLayoutManager;

    /**
     * With a saved bundle, all three fields come from it. A key missing from the bundle reads as 0
     * or false, so currentPage would then be 0.
     */
    public EndlessScrollListener(final LinearLayoutManager linearLayoutManager, @Nullable final Bundle savedState) {
        this.linearLayoutManager = linearLayoutManager;
        if (savedState != null) {
            currentPage = savedState.getInt(CURRENT_PAGE_KEY);
            previousTotalItemCount = savedState.getInt(PREVIOUS_COUNT_KEY);
            loading = savedState.getBoolean(LOADING_KEY);
        }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {

        int visibleItemCount = recyclerView.getChildCount(); // количество видимых элементов
        int totalItemCount = linearLayoutManager.getItemCount(); //количество всех элементов
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition(); // номер первого видимого элемента

        // A smaller total than before means the list was replaced or cleared. Paging restarts at
        // page 1 and the baseline drops to the new size.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
        }

        //Синхронизируем флаг загрузки и, пока загрузка идёт,
        //запоминаем новое количество элементов.
        loading = isLoading();

        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                previousTotalItemCount = totalItemCount;
            }
        }
        //Подгружаем следующую страницу, если загрузка не идёт, пустое состояние не показано,
        //адаптер ждёт данных и до конца списка осталось не больше PAGE_END_THRESHOLD элементов.
        if (!loading && !hasReachedEmpty() && isAdapterNeedProgress()) {
            // Example: 100 items, 8 visible, first visible 82, so 92 <= 92 and the next page
            // loads. It fires once ten or fewer items remain past the visible window.
            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + PAGE_END_THRESHOLD)) {
                // The page number grows before loadMore, so the first request after a start or
                // reset is page 2. Page 1 is never requested here.
                currentPage++;
                loadMore(currentPage);
            }
        }
    }

    /**
     * Показывает, идёт ли сейчас загрузка.
     *
     * @return true,
     * если идёт загрузка;
     * false
     * в других случаях.
     */
    protected abstract boolean isLoading();

    /**
     * Это должен быть индикатор, который указывает, если адаптер
     * еще требует загрузки.
     */
    protected abstract boolean isAdapterNeedProgress();

    /**
     * Показывает, отображается ли пустое состояние списка.
     *
     * @return true,
     * если показано пустое состояние;
     * false
     * в других случаях.
     */
    protected abstract boolean hasReachedEmpty();

    /**
     * Загружает указанную страницу.
     */
    public abstract void loadMore(int page);
}
