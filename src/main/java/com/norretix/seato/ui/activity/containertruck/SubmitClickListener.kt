/*
 * Checks the address form on ContainerTruckLoadingTimeActivity when tapped. If all three fields
 * have text, it asks the activity's mAddAddressPresenter to add an address for the order's
 * startAreaId. Each field is trimmed, then the fields are checked in order: address, contact name,
 * contact number. Only the first blank one shows a toast, and nothing is sent.
 */
package com.norretix.seato.ui.activity.containertruck

import android.view.View
import android.widget.EditText
import com.norretix.seato.R
import com.norretix.seato.mvp.model.entity.containertruck.OrderDetailEntity
import com.norretix.seato.util.ToastUtil

internal class SubmitClickListener(
        private val entity: OrderDetailEntity,
        private val activity: ContainerTruckLoadingTimeActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        val detailedAddress = activity.findViewById<EditText>(R.id.mEtDetailedAddress).text.toString().trim()
        val contactPeople = activity.findViewById<EditText>(R.id.mEtContactPeople).text.toString().trim()
        val contactNumber = activity.findViewById<EditText>(R.id.mEtContactNumber).text.toString().trim()
        if (detailedAddress.isBlank()) {
            ToastUtil.showToast(activity, activity.getString(R.string.please_input_address))
        } else if (contactPeople.isBlank()) {
            ToastUtil.showToast(activity, activity.getString(R.string.please_input_name))
        } else if (contactNumber.isBlank()) {
            ToastUtil.showToast(activity, activity.getString(R.string.please_input_monile))
        } else {
            // Arguments go as area id, contact name, contact number, address, which is not the
            // order the fields are read.
            activity.mAddAddressPresenter.addAddress(entity.startAreaId, contactPeople, contactNumber, detailedAddress)
        }
    }
}
