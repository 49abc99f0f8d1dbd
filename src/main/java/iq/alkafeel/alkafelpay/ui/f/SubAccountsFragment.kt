package iq.alkafeel.alkafelpay.ui.f

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.jude.easyrecyclerview.common.RecyclerAdapter

import iq.alkafeel.alkafelpay.R
import iq.alkafeel.alkafelpay.adapters.SubAccountsAdapter
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.RequestState
import iq.alkafeel.alkafelpay.response.StatefulResponse
import iq.alkafeel.alkafelpay.utils.Dialogs
import iq.alkafeel.alkafelpay.utils.FragmentsInteractionListener
import iq.alkafeel.alkafelpay.viewModel.SubAccountsViewModel
import iq.alkafeel.common.Toasts

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the customer's sub accounts in a paged list. Row clicks and the floating button are passed
 * to the host's FragmentsInteractionListener, and the list reloads when a local "SubAccountAdded"
 * broadcast arrives.
 */
class   SubAccountsFragment : ListFragment<SubAccount>() {

    /**
     * Looked up in onCreateView, so it can only be used once the view is inflated; clicking it
     * passes id 0 to onSubAccountClicked instead of a row's id.
     */
    lateinit var fab: View
    /**
     * Koin supplies this view model lazily on first access, scoped to this fragment.
     */
    val viewModel: SubAccountsViewModel by viewModel()
    lateinit var localBroadcastReceiver : BroadcastReceiver

    /**
     * The setter ignores assignments, so the layout stays fragment_sub_accounts whatever the base
     * class writes.
     */
    override var layout: Int
        get() = R.layout.fragment_sub_accounts
        set(value) {}


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Non-null asserted because the fab lookup below needs the inflated view.
        val v = super.onCreateView(inflater, container, savedInstanceState)!!

        fab = v.findViewById(R.id.fab)

        return v
    }

    override
    fun onAttach(context : Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host does not implement
        // FragmentsInteractionListener, so the fragment can only be attached to such hosts.
        fragmentsInteractionListener = context as FragmentsInteractionListener
    }


    override
    fun onViewCreated(view: View , savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is set before init and load, so the observers started by load have a list to
        // fill.
        adapter = SubAccountsAdapter(context!!, this, viewModel)
        recyclerView.adapter = adapter

        // The token must be passed in before load() starts a request; a null customer throws here.
        viewModel.init(mainViewModel.customer!!.token)

        setRecyclerViewDividerSpace()



        appBar.setTitle("الحسابات الفرعية")
        load()
        itemClickListener = (object: RecyclerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Ignores stale positions. For example, if a refresh shrinks the list from 5 to 3
                // items, a click still reported at position 4 fails the check and does nothing.
                if ((position < adapter.count) && (position >= 0))
                    fragmentsInteractionListener?.let { listener ->
                        adapter.getItem(position)?.let { listener.onSubAccountClicked(it.id) }
                    }

            }
        } )


        fab.setOnClickListener {
            fragmentsInteractionListener?.onSubAccountClicked(0)
        }

        // Any broadcast that matches the filter triggers a refresh; the intent's contents are
        // never read.
        localBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if(context!=null)
                    refresh()
            }
        }
        // One registration is made per view and removed in onDestroyView, so registrations don't
        // pile up across view recreations.
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(localBroadcastReceiver, IntentFilter("SubAccountAdded"));
        }

    }


    override
    fun load() {
        // The data observer is attached before the request starts so loaded items reach
        // loadSuccessObserver; both observers follow viewLifecycleOwner and detach when the view
        // is destroyed.
        viewModel.subAccountsLiveData.observe(viewLifecycleOwner, loadSuccessObserver)
        viewModel.load().observe(viewLifecycleOwner, loadObserver)
    }



    override
    fun refresh() {
        // Only the request state is observed here; the reloaded items arrive through
        // subAccountsLiveData, which load already observes.
        viewModel.refresh().observe(viewLifecycleOwner, loadObserver)
    }

    override
    fun onLoadMoreShow() {
        // Returns early while a request is in flight, so repeated end-of-list callbacks don't
        // start parallel page loads.
        if (viewModel.loading) return
        viewModel.load().observe(viewLifecycleOwner, loadMoreObserver)
    }


    fun deleteSub(subAccount: SubAccount) {
        // The cast fails if the fragment is detached and context is null.
        Dialogs.confirm(context as Activity, "حذف؟", "حذف الحساب '${subAccount.name}'؟", object: Dialogs.ConfirmDialogListener{
            override fun onYes(dialog: SweetAlertDialog): Boolean {
                // The owner is the fragment, not its view, so updates keep arriving until the
                // fragment itself is destroyed; each confirmation adds a new observer to the
                // returned LiveData.
                viewModel.deleteSubAccount(subAccount.id).observe(this@SubAccountsFragment, object: Observer<StatefulResponse<APIResponse>> {
                    override fun onChanged(response : StatefulResponse<APIResponse>) {

                        when (response.state) {
                            RequestState.SUCCESS -> {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                                dialog.setTitleText("")
                                dialog.setContentText("تم حذف الحساب")
                                dialog.showCancelButton(false)
                                dialog.setCancelable(true)


                                // Reloads the list so the deleted row disappears, while the dialog
                                // stays open in success mode for the user to dismiss.
                                refresh()
                            }
                            RequestState.LOADING -> {
                                // Progress mode hides both buttons and blocks cancelling until the
                                // request ends.
                                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                                dialog.setTitleText("")
                                dialog.setContentText("")
                                dialog.showCancelButton(false)
                                dialog.hideConfirmButton()
                                dialog.setCancelable(false)

                            }

                            RequestState.BAD, RequestState.ERROR -> {
                                dialog.cancel()
                                // The message is asserted non-null, so a BAD or ERROR response
                                // without one throws.
                                Toasts.error(context as Activity, response.message!!)
                            }
                        }

                    }
                })

                return false
            }

            override fun onNo(dialog: SweetAlertDialog): Boolean {
                return true
            }
        })
    }



    fun suspendSub(subAccount: SubAccount) {
        // The current active flag chooses the prompt wording and is sent to suspendSubAccount, so
        // one method disables an active account and enables an inactive one.
        Dialogs.confirm(context as Activity, "تأكيد؟", "${if(subAccount.active) "تعطيل الحساب" else "تفعيل الحساب" } '${subAccount.name}' ؟", object: Dialogs.ConfirmDialogListener{
            override fun onYes(dialog: SweetAlertDialog): Boolean {
                viewModel.suspendSubAccount(subAccount.id, subAccount.active).observe(this@SubAccountsFragment, object: Observer<StatefulResponse<APIResponse>> {
                    override fun onChanged(response : StatefulResponse<APIResponse>) {

                        when (response.state) {
                            RequestState.SUCCESS -> {
                                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                                dialog.setTitleText("")
                                // The text uses the flag as read before the request, so it
                                // describes the toggle just made.
                                dialog.setContentText( if(subAccount.active) "تم عطيل الحساب" else "تم تفعيل الحساب")
                                dialog.showCancelButton(false)
                                dialog.setCancelable(true)


                                // Reloads the list so the row shows the account's new active
                                // state.
                                refresh()
                            }
                            RequestState.LOADING -> {
                                dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
                                dialog.setTitleText("")
                                dialog.setContentText("")
                                dialog.showCancelButton(false)
                                dialog.hideConfirmButton()
                                dialog.setCancelable(false)

                            }

                            RequestState.BAD, RequestState.ERROR -> {
                                dialog.cancel()
                                // As in deleteSub, a missing message on BAD or ERROR throws here.
                                Toasts.error(context as Activity, response.message!!)
                            }
                        }

                    }
                })
                return false
            }

            override fun onNo(dialog: SweetAlertDialog): Boolean {
                return true
            }
        })
    }


    /**
     * Undoes the registration made in onViewCreated; otherwise the receiver would outlive the view
     * and call refresh, which observes with viewLifecycleOwner when no view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(localBroadcastReceiver);
        }
    }
}
