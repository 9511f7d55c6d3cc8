/*
 * Caps the typed cargo weight: any text that parses to a number above 30 is replaced with "30".
 */
package com.norretix.seato.ui.adapter.containertruck

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.norretix.seato.R

class WeightTextWatcher(private val itemView: View, private val adapter: ContainerTruckLoadingTimeAdapter, private val position: Int) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null) {
            val weight = s.toString()
            // Text that does not parse, such as "." or "abc", counts as 0.0 and is left unchanged,
            // as is "30" itself.
            if (weight.isNotEmpty() && (weight.toDoubleOrNull() ?: 0.0) > 30) {
                itemView.findViewById<EditText>(R.id.mEtCargoWeight).setText("30")
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
