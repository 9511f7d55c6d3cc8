/*
 * Robolectric tests for the bank card screens: the card list and its edit mode, the bank picker,
 * adding a card, and changing one on its detail screen. Each test adds cards directly through
 * Wallet.api and opens screens with open and next. It passes results back with back, then checks
 * the rows shown against the backend's own list from cards. Every test starts signed out and uses
 * its own account, so a list holds only the cards that test added.
 */
package com.norretix.seato.wallet

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.norretix.seato.R
import com.norretix.seato.TestBackend
import com.norretix.seato.TestBackend.idleUntil
import com.norretix.seato.ui.activity.AddBankCardActivity
import com.norretix.seato.ui.activity.BankCardDetailActivity
import com.norretix.seato.ui.activity.BankCardManagementActivity
import com.norretix.seato.ui.activity.ChooseAreaActivity
import com.norretix.seato.ui.activity.ChooseBankActivity
import com.norretix.seato.wallet.Wallet.api
import com.norretix.seato.wallet.Wallet.back
import com.norretix.seato.wallet.Wallet.listed
import com.norretix.seato.wallet.Wallet.newAccount
import com.norretix.seato.wallet.Wallet.next
import com.norretix.seato.wallet.Wallet.open
import com.norretix.seato.wallet.Wallet.rows
import com.norretix.seato.wallet.Wallet.text
import com.norretix.seato.wallet.Wallet.toast
import com.norretix.seato.wallet.Wallet.v
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bank cards, adding and editing one, and the bank picker. */
@RunWith(RobolectricTestRunner::class)
class BankCardTest {

    @Before
    fun setUp() {
        // The value is dropped; the property is read first so whatever its getter sets up exists
        // before logout and the api calls.
        TestBackend.server
        TestBackend.logout()
    }

    /**
     * JUnit runs this after every test, a failed one included.
     */
    @After
    fun tearDown() = TestBackend.closeAll()

    /**
     * One page of up to 100 covers every card a test adds, so length() is the full count.
     */
    private fun cards(token: String) = api("users/bank/index", token, "page=1&page_size=100", get = true)
        .getJSONObject("data").getJSONArray("list")

    /**
     * Adds a card with fixed holder, bank and branch fields and returns the raw answer envelope;
     * type defaults to 1 and the area to none.
     */
    private fun addCard(token: String, number: String, type: Int = 1, area: String = "") =
        api("users/bank/create", token, "truename=Li&idcard=370200199001011234&bank=&open_bank=Qingdao&bank_card=$number&type=$type&bank_id=1&area_id=$area")




    @Test
    fun cardsAreListedAndTheSelectedOneIsDeletedInEditMode() {
        val token = newAccount("13712120010")
        addCard(token, "6222000000001210")
        addCard(token, "6222000000001211")
        val screen = open(BankCardManagementActivity::class.java)
        // Rows come in the order the cards were added.
        assertEquals(listOf("6222000000001210", "6222000000001211"), listed(screen).map { text(it, R.id.mTvBankCard) })

        // Turns on edit mode, which shows the bottom bar; the click handlers are called directly
        // with a fresh View.
        screen.onOperationClick(View(screen))
        assertEquals(View.VISIBLE, screen.v<View>(R.id.mLayoutBottom).visibility)
        screen.onDeleteClick(View(screen))
        // Deleting with nothing selected only shows a toast.
        assertEquals(screen.getString(R.string.please_selected_delete_item), toast())
        // In edit mode a tap selects the row instead of opening its detail.
        listed(screen).first { text(it, R.id.mTvBankCard) == "6222000000001210" }.performClick()
        screen.onDeleteClick(View(screen))
        // The delete waits on the backend's answer, so the test waits for its toast.
        idleUntil { toast() == screen.getString(R.string.delete_success) }

        assertEquals(listOf("6222000000001211"), listed(screen).map { text(it, R.id.mTvBankCard) })
        assertEquals(1, cards(token).length())
        // After a delete the screen leaves edit mode and hides the bottom bar.
        assertEquals(View.GONE, screen.v<View>(R.id.mLayoutBottom).visibility)
    }

    @Test
    fun theBankPickerListsTheBanksAndReturnsTheTappedOne() {
        TestBackend.login()
        val picker = open(ChooseBankActivity::class.java)
        // The backend's bank list, fetched without a token, is what the picker must show, in the
        // same order.
        val banks = api("category/banklist", "", get = true).getJSONObject("data").getJSONArray("list")
        val shown = listed(picker)
        assertEquals((0 until banks.length()).map { banks.getJSONObject(it).getString("name") }, shown.map { text(it, R.id.mTvName) })

        // Taps the second row, not the first, so a result that always took the first bank would
        // fail the check.
        shown[1].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker finishes with RESULT_OK and the tapped bank as a BankEntity under "bank",
        // whose id matches index 1 of the backend list.
        assertEquals(banks.getJSONObject(1).getString("id"),
            (shadowOf(picker).resultIntent.getSerializableExtra("bank") as com.norretix.seato.mvp.model.entity.BankEntity).id)
    }

    @Test
    fun aCompanyCardIsAddedWithABankAndABankAddressAndThenListed() {
        val token = newAccount("13712120011")
        val screen = open(BankCardManagementActivity::class.java)
        // Waits for the empty list to load before adding.
        listed(screen)
        screen.onAddClick(View(screen))
        val add = next(AddBankCardActivity::class.java)
        // Choosing the company layout makes the saved type 2, which is checked below.
        add.v<View>(R.id.mLayoutCompany).performClick()
        add.v<EditText>(R.id.mEtName).setText("Norr Ltd")
        add.onChooseBankClick(View(add))
        val picker = next(ChooseBankActivity::class.java)
        listed(picker)[0].performClick()
        back(picker, add)
        add.v<EditText>(R.id.mEtOpenBank).setText("Huangdao branch")
        add.onAddClick(View(add))
        // The branch is set but there is no address yet, so the form stops at the address check.
        assertEquals(add.getString(R.string.add_bank_card_edittext_open_bank_address), toast())

        add.onChooseAddressClick(View(add))
        // The address picker has three levels, each a new ChooseAreaActivity started by the one
        // before; the first row is tapped on each.
        val levels = (1..3).map { next(ChooseAreaActivity::class.java).also { listed(it)[0].performClick() } }
        // Results go back from the innermost level outward, then into the add screen.
        back(levels[2], levels[1])
        back(levels[1], levels[0])
        // This last step calls onActivityResult with request code 1 instead of having Robolectric
        // find it from the intent.
        back(levels[0], add, requestCode = 1)
        add.onAddClick(View(add))
        // With the address chosen, the next missing field is the card number.
        assertEquals(add.getString(R.string.add_bank_card_edittext_bank_card), toast())
        add.v<EditText>(R.id.mEtBankCard).setText("6222000000001212")
        add.onAddClick(View(add))
        // The screen finishes only once the backend has accepted the card.
        idleUntil { add.isFinishing }

        assertEquals(add.getString(R.string.add_success), toast())
        val card = cards(token).getJSONObject(0)
        // The address shown is the backend's province, city and district names joined with "-".
        assertEquals(listOf("Norr Ltd", "2", "中国工商银行", "Huangdao branch", "6222000000001212", text(add, R.id.mTvBankAddress)),
            listOf(card.getString("truename"), card.getString("type"), card.getString("bank"), card.getString("open_bank"),
                card.getString("bank_card"), card.getString("province_name") + "-" + card.getString("city_name") + "-" + card.getString("dist_name")))
        back(add, screen)
        assertEquals(listOf("6222000000001212"), listed(screen).map { text(it, R.id.mTvBankCard) })
    }

    @Test
    fun aTappedCardOpensItsDetailWhereItIsChangedButItsTypeIsLocked() {
        val token = newAccount("13712120012")
        // A company card with an area, so the detail has both an address and a type to lock.
        addCard(token, "6222000000001213", type = 2, area = "370211")
        val screen = open(BankCardManagementActivity::class.java)
        // Outside edit mode a tap opens the card's detail.
        listed(screen)[0].performClick()
        val detail = next(BankCardDetailActivity::class.java)
        assertEquals("6222000000001213", detail.v<EditText>(R.id.mEtBankCard).text.toString())
        assertEquals("山东省-青岛市-黄岛区", text(detail, R.id.mTvBankAddress))
        assertFalse(detail.v<View>(R.id.mLayoutPersonal).isEnabled)

        detail.v<EditText>(R.id.mEtBankCard).setText("")
        detail.onChangeClick(View(detail))
        // An empty card number is refused with a toast.
        assertEquals(detail.getString(R.string.add_bank_card_edittext_bank_card), toast())
        detail.v<EditText>(R.id.mEtBankCard).setText("6222000000009999")
        detail.v<EditText>(R.id.mEtOpenBank).setText("Laoshan branch")
        detail.v<EditText>(R.id.mEtName).setText("Norr Ltd")
        detail.onChangeClick(View(detail))
        idleUntil { detail.isFinishing }

        assertEquals(detail.getString(R.string.update_success), toast())
        val card = cards(token).getJSONObject(0)
        // Type and district stay as they were, while number, branch and holder name are updated.
        assertEquals(listOf("6222000000009999", "Laoshan branch", "2", "370211", "Norr Ltd"),
            listOf(card.getString("bank_card"), card.getString("open_bank"), card.getString("type"), card.getString("dist_id"),
                card.getString("truename")))
        back(detail, screen)
        assertEquals(listOf("6222000000009999"), listed(screen).map { text(it, R.id.mTvBankCard) })
    }
}
