/*
 * Checks that server answers for accounts, payment forms, loans, deposits and corporate cards go
 * through each request class's parse() into the Bundle keys the screens read. It also checks that
 * the parsed models come back unchanged after a Parcel round trip through
 * ModelParsingTest.roundTrip. Every test runs against a fresh BanksHelper.instance that the
 * after-hook swaps back. The ok() helper wraps each payload in the success envelope. parseForm
 * builds one field per Field.Type for PaymentFormRequest.
 */
package ru.taltavia.faktura.jur.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetDepositRequest;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetLoansRequest;
import ru.taltavia.faktura.jur.api.network.request.PaymentFormRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.forms.Field;
import ru.taltavia.faktura.jur.model.forms.Form;
import ru.taltavia.faktura.jur.model.forms.SelectActionItem;
import ru.taltavia.faktura.jur.model.forms.SelectCodeItem;
import ru.taltavia.faktura.jur.model.forms.SelectPictureItem;
import ru.taltavia.faktura.jur.utils.LoanUtils;

/**
 * Server answers in the shapes the notes give, parsed by the request classes' own parse(), and the
 * parsed models parcelled the way the screens hand them on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsFormParsingTest {

    /**
     * Holds the shared BanksHelper.instance while a test runs so restoreBank can put it back;
     * without it the fresh helper would leak into later tests in the same run.
     */
    private BanksHelper savedHelper;

    @Before
    public void currentBank() {
        // the list requests read the current org and bank when they are built
        savedHelper = BanksHelper.instance;
        // A new helper keeps these requests independent of whatever bank state earlier tests left
        // in the static field.
        BanksHelper.instance = new BanksHelper();
    }

    @After
    public void restoreBank() {
        BanksHelper.instance = savedHelper;
    }

    /**
     * Splices already serialized JSON text unquoted into the envelope with result 0, so callers
     * pass an object, an array or the literal null; e.g. ok("{}") gives
     * {"response":{"result":0,"object":{}}}.
     */
    private static String ok(String object) {
        return "{\"response\":{\"result\":0,\"object\":" + object + "}}";
    }

    @Test
    public void accountsComeSortedByBankWithClosedOnesLast() throws Exception {
        // Placeholders, in order: id, bankId, number suffix, name index, raw saldo, raw closeDate,
        // userManagedAccount, forwardingAllowed and the service package's accountId; the %s values
        // go in as raw JSON, so "null" is JSON null and "\"\"" an empty string.
        String account = "{\"id\":%d,\"bankId\":%d,\"number\":\"4070281090000000000%d\",\"name\":\"Acc %d\","
                + "\"currency\":{\"code\":\"RUB\",\"roundDecimals\":2},\"saldo\":%s,\"closeDate\":%s,"
                + "\"userManagedAccount\":%b,\"settings\":{\"forwardingAllowed\":%b,\"signingAllowed\":true},"
                + "\"currentAccountServicePackage\":{\"accountId\":%d,\"expired\":true,"
                + "\"servicePackage\":{\"id\":9,\"code\":\"BASE\",\"name\":\"Base\"}},"
                + "\"statementState\":{\"lastStatementUpdate\":\"01.03.2024 10:00\",\"statementExpired\":true}}";
        // Account 1 (bank 1) has a close date, account 2 (bank 1) is open with a three-decimal
        // saldo, account 3 (bank 2) has an empty close date and is not user managed, and a JSON
        // null sits between them.
        String json = ok("{\"accounts\":["
                + String.format(account, 1, 1, 1, 1, "10.50", "\"01.01.2024\"", true, false, 1) + ",null,"
                + String.format(account, 2, 1, 2, 2, "1234.567", "null", true, true, 2) + ","
                + String.format(account, 3, 2, 3, 3, "0", "\"\"", false, false, 3) + "]}");
        Bundle bundle = new GetAccountsRequest(false).parse(json);

        // GetAccountsRequest stores its AccountList under this key.
        AccountList list = bundle.getParcelable("json/getAccounts");
        ArrayList<Account> accounts = list.getAccounts();
        // the null entry is dropped; the higher bank id comes first, closed accounts sink
        assertEquals(3, accounts.size());
        // Traced order: account 3 leads as the only one in bank 2, account 2 follows as bank 1's
        // open account, account 1 is last because its close date is set.
        assertEquals(3L, accounts.get(0).id);
        assertEquals(2L, accounts.get(1).id);
        assertEquals(1L, accounts.get(2).id);
        assertTrue(accounts.get(2).isClose());
        assertFalse(accounts.get(0).isClose());
        // Only account 2 is both open and user managed: account 3 has userManagedAccount false and
        // account 1 is closed.
        assertEquals(1, list.getOpenManagedAccounts().size());
        // Account 2 allows forwarding and gets SEND; account 1 has forwarding off but signing
        // allowed and gets SIGN.
        assertEquals(Action.SEND, accounts.get(1).getAvailableAction());
        assertEquals(Action.SIGN, accounts.get(2).getAvailableAction());

        // The asserts below read the copy, so they prove that each checked field is written to and
        // read from the Parcel.
        AccountList copy = ModelParsingTest.roundTrip(list, AccountList.CREATOR);
        Account open = copy.getAccounts().get(1);
        // The saldo keeps three decimals although the currency's roundDecimals is 2, so neither
        // parsing nor parcelling rounds it.
        assertEquals("1234.567", open.getSaldo().toPlainString());
        assertEquals("RUB", open.getCurrencyCode());
        assertEquals("Base", open.getCurrentAccountServicePackage().getName());
        assertTrue(open.isServicePackageExpired());
        assertTrue(open.isStatementExpired() && open.isStatementUpdateTimeSet());
        assertEquals(Action.SEND, open.getAvailableAction());
        assertTrue(copy.getAccounts().get(2).isClose());
    }

    /** One field of every type, in declaration order. */
    private static Form parseForm() throws Exception {
        // Each Field.Type constant, in enum order, gets one JSON field whose requestKey is its
        // lowercased name and whose onChangeEvent is true, plus the extra attributes chosen below.
        StringBuilder fields = new StringBuilder();
        for (Field.Type type : Field.Type.values()) {
            String extra = "";
            switch (type) {
                // A numeric default and two validators, REQUIRED and MINVALUE 0.01.
                case SUM: extra = ",\"defaultValue\":100,\"validators\":[{\"type\":\"REQUIRED\"},"
                        + "{\"type\":\"MINVALUE\",\"value\":\"0.01\"}]"; break;
                // The object default with an inn is what the parser must turn into a counterparty
                // item for this lookup method.
                case SEARCH_FIELD: extra = ",\"lookupMethod\":\"contragent/search\",\"defaultValue\":"
                        + "{\"id\":\"7\",\"name\":\"Supplier LLC\",\"inn\":\"7701234567\"}"; break;
                // A different lookup method with an object default, a digit input type and a
                // length limit.
                case TEXT: extra = ",\"lookupMethod\":\"budget/kbk\",\"inputType\":\"DIGIT\",\"maxLength\":12,"
                        + "\"defaultValue\":{\"id\":\"18210\",\"name\":\"Tax\"}"; break;
                case RADIOBUTTON: extra = ",\"values\":[{\"id\":\"a\",\"name\":\"A\",\"actions\":"
                        + "[{\"requestKey\":\"k\",\"requestGroupKey\":\"g\",\"visible\":true}]}]"; break;
                case COMBOBOX_WITH_PICTURE: extra = ",\"values\":[{\"id\":\"p\",\"name\":\"P\","
                        + "\"pictureUrl\":\"http://img.example/p.png\"}]"; break;
                // Two nested DATE fields, the first without a dateFormat and the second with one,
                // to test the default format inside containers.
                case CONTAINER: extra = ",\"fields\":[{\"type\":\"DATE\",\"requestKey\":\"inner\"},"
                        + "{\"type\":\"DATE\",\"requestKey\":\"month\",\"dateFormat\":\"MM.yyyy\"}]"; break;
                case COMBOBOX: extra = ",\"defaultValue\":\"x\",\"values\":[{\"id\":\"x\",\"name\":\"X\"}]"; break;
                default: break;
            }
            fields.append("{\"type\":\"").append(type.name()).append("\",\"requestKey\":\"")
                    .append(type.name().toLowerCase()).append("\",\"onChangeEvent\":true").append(extra).append("},");
        }
        // Drops the trailing comma after the last field so the array is valid JSON.
        fields.setLength(fields.length() - 1);
        String json = ok("{\"documentTypeId\":3,\"paymentType\":\"TRANSFER_ORG\",\"signatureAvailability\":\"SIGN\","
                + "\"fields\":[" + fields + "]}");
        // The parsed Form is read under "json/paymentForm/", not under the method path given to
        // the constructor.
        return new PaymentFormRequest("json/paymentForm/transferToOrganization")
                .parse(json).getParcelable("json/paymentForm/");
    }

    @Test
    public void paymentFormParsesEveryFieldTypeAndSurvivesParcel() throws Exception {
        Form form = parseForm();

        assertEquals(PaymentType.TRANSFER_ORG, form.getPaymentType());
        assertEquals(Action.SIGN, form.getAvailableAction());
        // One parsed field per enum constant, and the loop checks that field i has type i; the
        // later copy lookups index fields by ordinal and rely on this.
        assertEquals(Field.Type.values().length, form.getFields().size());
        // A type missing from the parsed fields would leave its variable null and fail on the
        // first dereference below.
        Field sum = null, search = null, text = null, radio = null, picture = null, container = null, date = null;
        for (int i = 0; i < form.getFields().size(); i++) {
            Field field = form.getFields().get(i);
            assertEquals(Field.Type.values()[i], field.getType());
            switch (field.getType()) {
                case SUM: sum = field; break;
                case SEARCH_FIELD: search = field; break;
                case TEXT: text = field; break;
                case RADIOBUTTON: radio = field; break;
                case COMBOBOX_WITH_PICTURE: picture = field; break;
                case CONTAINER: container = field; break;
                case DATE: date = field; break;
                default: break;
            }
        }
        // a number default becomes its text; an object default is typed by the lookup method
        assertEquals("100", sum.defaultValue);
        assertEquals(2, sum.getValidators().size());
        // The search field's lookup method gives a SelectContragentItem, while the TEXT field's
        // lookup method gives a SelectCodeItem.
        assertEquals("7701234567", ((SelectContragentItem) search.defaultEntry).getInn());
        assertTrue(text.defaultEntry instanceof SelectCodeItem);
        assertEquals(Field.InputType.DIGIT, text.getInputType());
        // radio and picture comboboxes keep their own item kinds
        assertTrue(((SelectActionItem) radio.values.get(0)).actions.get(0).visible);
        assertEquals("http://img.example/p.png", ((SelectPictureItem) picture.values.get(0)).pictureUrl);
        // dates without a format get dd.MM.yyyy, also inside containers; a given format stays
        assertEquals("dd.MM.yyyy", date.getDateFormat());
        assertEquals("dd.MM.yyyy", container.getFields().get(0).getDateFormat());
        assertEquals("MM.yyyy", container.getFields().get(1).getDateFormat());

        // the items keep their kinds through a Parcel too
        Form copy = ModelParsingTest.roundTrip(form, Form.CREATOR);
        assertEquals(PaymentType.TRANSFER_ORG, copy.getPaymentType());
        assertEquals(3L, copy.getDocumentTypeId());
        assertEquals(Field.Type.values().length, copy.getFields().size());
        // This assumes MOBILEBOX is the last Field.Type constant, since the last field is built
        // from the last enum value.
        Field last = copy.getFields().get(copy.getFields().size() - 1);
        assertEquals(Field.Type.MOBILEBOX, last.getType());
        assertTrue(last.isOnChangeEvent());
        // Indexing the copy by the original field's ordinal works because the field order equals
        // the enum order, as checked above.
        assertEquals("Supplier LLC", copy.getFields().get(search.getType().ordinal()).defaultEntry.name);
        assertTrue(((SelectActionItem) copy.getFields().get(radio.getType().ordinal()).values.get(0)).actions.get(0).visible);
        assertEquals("http://img.example/p.png",
                ((SelectPictureItem) copy.getFields().get(picture.getType().ordinal()).values.get(0)).pictureUrl);
        assertEquals("MM.yyyy", copy.getFields().get(container.getType().ordinal()).getFields().get(1).getDateFormat());
    }

    @Test
    public void loansDepositsAndCardsParseAndSurviveParcel() throws Exception {
        // Placeholders: id, name index, number index, nextPaymentDate, raw closing date, raw
        // overdue principal and raw overdue interest.
        String loan = "{\"id\":%d,\"name\":\"Loan %d\",\"number\":\"L-%d\",\"date\":\"01.02.2023\","
                + "\"status\":{\"code\":\"ACTIVE\",\"name\":\"Active\"},\"currency\":{\"code\":\"RUB\"},"
                + "\"outstandingDebt\":500000.00,\"nextPaymentAmount\":12000.50,\"nextPaymentDate\":\"%s\","
                + "\"showSchedule\":true,\"terms\":{\"closingDate\":%s,\"amount\":1000000},"
                + "\"additionalInfo\":{\"name\":\"info\",\"currentDebt\":{\"overduePrincipalAmount\":%s,"
                + "\"amountOfOverdueInterest\":%s}}}";
        // Loan 1 is due 10.05.2024 with no overdue; loan 2 is due 10.04.2024 with no closing date
        // and null debts; loan 3 is due 10.06.2024 with 100.00 and 5.5 overdue; loan 4 is due
        // 10.04.2024, closes in 2025 and has no overdue.
        ArrayList<Loan> loans = new GetLoansRequest().parse(ok("{\"loanList\":["
                + String.format(loan, 1, 1, 1, "10.05.2024", "\"01.02.2026\"", "0", "0") + ","
                + String.format(loan, 2, 2, 2, "10.04.2024", "null", "null", "null") + ","
                + String.format(loan, 3, 3, 3, "10.06.2024", "\"01.02.2027\"", "100.00", "5.5") + ","
                + String.format(loan, 4, 4, 4, "10.04.2024", "\"01.02.2025\"", "0", "0") + "]}"))
                .getParcelableArrayList("json/loan/getList");
        // Sorting uses Loan's own compareTo.
        Collections.sort(loans);
        // overdue first, then loans with no closing date, then by the next payment date
        assertEquals(3L, loans.get(0).id);
        assertEquals(2L, loans.get(1).id);
        assertEquals(4L, loans.get(2).id);
        assertEquals(1L, loans.get(3).id);
        Loan copy = ModelParsingTest.roundTrip(loans.get(0), Loan.CREATOR);
        // Overdue principal 100.00 plus overdue interest 5.5 sums to 105.50.
        assertEquals("105.50", LoanUtils.getAllOverdue(copy.getAdditionalInfo()).toPlainString());
        assertEquals("01.02.2027", copy.getCloseDate());
        assertEquals("12000.50", copy.getNextPaymentAmount().toPlainString());
        // The loan JSON has no interest rate, so it stays null after parsing and parcelling.
        assertNull(copy.getInterestRate());
        assertTrue(copy.getShowSchedule());
        // An object without loanList still yields an empty list under the key, not a missing one.
        assertTrue(new GetLoansRequest().parse(ok("{}")).getParcelableArrayList("json/loan/getList").isEmpty());

        // The client product name is empty and the two accounts are in RUB and USD; the second
        // account has no interest rate.
        Deposit deposit = new GetDepositRequest(11).parse(ok("{\"id\":11,\"productName\":\"Term deposit\","
                + "\"clientProductName\":\"\",\"number\":\"D-1\",\"openDate\":\"01.01.2024\",\"depositType\":\"savings\","
                + "\"contractPeriod\":365,\"closed\":false,\"depositAccountsList\":[{\"number\":\"42301\","
                + "\"amount\":100000.00,\"currency\":{\"code\":\"RUB\"},\"interestRate\":12.5},{\"number\":\"42302\","
                + "\"amount\":2000,\"currency\":{\"code\":\"USD\"}}]}")).getParcelable("json/deposit/get");
        Deposit depositCopy = ModelParsingTest.roundTrip(deposit, Deposit.CREATOR);
        // With an empty clientProductName the display name is the productName.
        assertEquals("Term deposit", depositCopy.getDisplayName());
        // The deposit counts as multi-currency because its accounts have different currency codes.
        assertTrue(depositCopy.isMultiCurrency());
        assertEquals("100000.00", depositCopy.getDepositAccountsList().get(0).getAmount().toPlainString());
        assertEquals(12.5, depositCopy.getDepositAccountsList().get(0).getInterestRate(), 0);
        assertEquals(365, depositCopy.getContractPeriod());
        // The numeric id 11 is returned as the text "11".
        assertEquals("11", depositCopy.getProductId());
        assertTrue(new GetDepositsRequest().parse(ok("{}")).getParcelableArrayList("json/deposit/getList").isEmpty());

        // For cards the response object is a bare JSON array, not an object wrapping a named list.
        ArrayList<CorporateCard> cards = new GetCorpCardsRequest(true).parse(ok("[{\"id\":\"c1\","
                + "\"maskedPan\":\"4276 **** **** 1234\",\"accountId\":2,\"expiredDate\":\"12/26\",\"holder\":\"IVANOV I\","
                + "\"panTail\":\"1234\",\"paymentSystem\":\"VISA\",\"status\":\"BLOCK\",\"showExpiredNotification\":true,"
                + "\"cardDesign\":{\"logoUrl\":\"http://img.example/visa.png\"},\"canLock\":false,\"canUnlock\":true}]"))
                .getParcelableArrayList("json/card/list");
        CorporateCard card = ModelParsingTest.roundTrip(cards.get(0), CorporateCard.CREATOR);
        // The parcelled card equals the parsed one, so equals covers what the Parcel carries.
        assertEquals(cards.get(0), card);
        assertEquals(CorporateCard.Status.BLOCK, card.getStatus());
        // The image URL comes from cardDesign.logoUrl, and showExpiredNotification maps to
        // isShowExpiring.
        assertEquals("http://img.example/visa.png", card.getImageUrl());
        assertEquals(2L, card.getAccountId());
        assertTrue(card.isShowExpiring() && card.isCanUnlock() && !card.isCanLock());
        // A literal null object gives an empty list rather than a missing one.
        assertTrue(new GetCorpCardsRequest(true).parse(ok("null")).getParcelableArrayList("json/card/list").isEmpty());
    }
}
