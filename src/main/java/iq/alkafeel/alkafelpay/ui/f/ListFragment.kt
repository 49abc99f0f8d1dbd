/*
 * Provides a base fragment that shows a paged list of T in an EasyRecyclerView, switching the view
 * between progress, error, empty and content states as StatefulResponse updates arrive. Subclasses
 * supply the adapter, load, refresh and onLoadMoreShow, and attach the three observers to their
 * data. loadObserver handles loading, errors and local data, loadSuccessObserver handles a
 * finished first page, and loadMoreObserver handles later pages. onCreateView binds the views,
 * onViewCreated configures them, and pull-to-refresh and the error view's retry button both call
 * refresh.
 */
package iq.alkafeel.alkafelpay.ui.f

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerListAdapter
import com.jude.easyrecyclerview.common.RecyclerAdapter

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.ui.c.AppBar
import iq.alkafeel.alkafelpay.utils.FragmentsInteractionListener
import iq.alkafeel.alkafelpay.viewModel.MainViewModel
import iq.alkafeel.common.Toasts
import iq.alkafeel.common.ui.Button

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.KoinComponent

abstract class ListFragment <T> : Fragment() , KoinComponent {

    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity and shared
     * with other fragments of that activity.
     */
    protected val mainViewModel: MainViewModel by sharedViewModel()

    lateinit var recyclerView: EasyRecyclerView

    private var onItemLongClickListener: RecyclerAdapter.OnItemLongClickListener? = null
    /**
     * The setter forwards the listener to the adapter at once, so a subclass must assign adapter
     * before setting this.
     */
    var itemClickListener: RecyclerAdapter.OnItemClickListener? = null
        set(value) {
            field = value
            adapter.setOnItemClickListener(value)
        }

    lateinit var adapter: RecyclerListAdapter<T>

    /**
     * An overriding layout must still contain views with the ids appBar and recyclerview, which
     * onCreateView looks up.
     */
    protected open var layout = R.layout.fragment_list

    lateinit var appBar : AppBar

    var fragmentsInteractionListener: FragmentsInteractionListener? = null

    protected abstract fun load()

    /**
     * On ERROR or BAD, rows already in the adapter stay visible, and the error view appears only
     * when the adapter is empty. LOCAL data is submitted directly, and the empty view is shown
     * only when the items are null.
     */
    protected val loadObserver = Observer<StatefulResponse<ListResponse<T>>> { response ->
        when (response.state) {

            RequestState.LOADING -> {
                recyclerView.showProgress()
                recyclerView.isRefreshing = true
            }

            RequestState.ERROR, RequestState.BAD -> {
                recyclerView.isRefreshing = false
                Toasts.error(activity, response.message?:"فشل التحميل, تحقق من الاتصال بشبكة الانترنت")
                if (adapter.count==0) {
                    recyclerView.showError()
                } else {
                    recyclerView.showRecycler()
                }
            }

            RequestState.LOCAL -> {
                response.data?.items?.let { adapter.submitList(it) }?:recyclerView.showEmpty()
            }

            else -> {}
        }
    }

    /**
     * Runs without checking response.state. A page size of 20 decides paging: 40 items attach the
     * load-more footer because another page may follow, while 35 items call stopMore, with its
     * exceptions ignored.
     */
    protected val loadSuccessObserver = Observer<StatefulResponse<ListResponse<T>>> { response ->
            recyclerView.isRefreshing = false
            response.data?.items?.let{
                adapter.submitList(it)
                if (it.size % 20 == 0) {
                    setMoreView()
                } else {
                    try {
                        adapter.stopMore()
                    } catch (e : Exception){}
                }
                if (adapter.count==0) {
                    recyclerView.showEmpty()
                } else {
                    recyclerView.showRecycler()
                }
            }

    }

    /**
     * A SUCCESS with an empty page ends paging. On failure, a retry button becomes the no-more
     * footer, and clicking it restores the load-more footer and requests the next page directly.
     */
    protected val loadMoreObserver = Observer<StatefulResponse<ListResponse<T>>> { state ->
        when (state.state) {
            RequestState.SUCCESS -> {
                if (state.data?.items?.isEmpty()==true) {
                    try {
                        adapter.stopMore()
                    } catch (e: Exception) { }
                }
            }

            RequestState.ERROR, RequestState.BAD -> {
                adapter.setNoMore(Button(context!!, "اعادة المحاولة"), object : RecyclerAdapter.OnNoMoreListener {
                    override fun onNoMoreShow() {}
                    override fun onNoMoreClick() {
                        setMoreView()
                        onLoadMoreShow()
                    }
                })
            }

            else -> {}
        }
    }

    abstract fun onLoadMoreShow()

    protected abstract fun refresh()

    /**
     * The lateinit appBar and recyclerView fields are only usable after this has run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(layout, container, false)
        appBar = v.findViewById(R.id.appBar)
        recyclerView = v.findViewById(R.id.recyclerview)
        return v
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBar.setOnBackClicked { fragmentsInteractionListener?.onBack(id) }

        // Predictive item animations are turned off for this layout manager.
        recyclerView.setLayoutManager(object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        })
        // A blank View serves as the empty view.
        recyclerView.setEmptyView(View(context))
        recyclerView.setProgressView(ProgressBar(activity))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setRefreshListener {
            refresh()
        }
        // Progress stays visible until an observer switches the state.
        recyclerView.showProgress()

        // The error layout must contain a view with the id retry.
        recyclerView.setErrorView(R.layout.la_list_error)
        recyclerView.errorView.findViewById<View>(R.id.retry).setOnClickListener {
            refresh()
        }

    }

    /**
     * onMoreShow fires when the footer scrolls into view, which triggers the next page load.
     */
    protected fun setMoreView(){
        adapter.setMore(R.layout.list_loadmore, object : RecyclerAdapter.OnMoreListener {
            override fun onMoreShow() {
                onLoadMoreShow()
            }
            override fun onMoreClick() {}
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FragmentsInteractionListener, or this cast throws
        // ClassCastException. The app bar's back button later uses it.
        fragmentsInteractionListener = context as FragmentsInteractionListener
    }

    /**
     * Like itemClickListener, this requires adapter to be initialized.
     */
    fun setItemLongClickListener(itemClickListener: RecyclerAdapter.OnItemLongClickListener?) {
        onItemLongClickListener = itemClickListener
        adapter.setOnItemLongClickListener(itemClickListener)
    }

    protected fun setRecyclerViewDividerSpace() {
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // context!! throws if the fragment is not attached.
        itemDecoration.setDrawable(context!!.resources.getDrawable(R.drawable.st_list_divider_space))
        recyclerView.addItemDecoration(itemDecoration)
    }

    protected fun setRecyclerViewDividerDrawable(dividerDrawable: Drawable?) {
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // A null drawable throws here.
        itemDecoration.setDrawable(dividerDrawable!!)
        recyclerView.addItemDecoration(itemDecoration)
    }

}
