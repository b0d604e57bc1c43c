package net.selratia.goalgoalpremium;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * setOutcome takes the raw pick, not the text setPick makes of it.
     */
    private static ListViewData game(String score, String pick) {
        ListViewData data = new ListViewData();
        data.setHome("Home");
        data.setAway("Away");
        data.setPick(pick);
        data.setOutcome(score, pick);
        return data;
    }

    @Test
    public void picksReadAsText() {
        String[][] cases = {
                {"1x", "Home Win/Draw"}, {"X1", "Home Win/Draw"}, {"x2", "Away Win/Draw"},
                {"2x", "Away Win/Draw"}, {"12", "Home/Away"}, {"x", "Draw"}, {"1", "Home Win"},
                {"2", "Away Win"}, {"1DNB", "Home Win (Draw No Bet)"}, {"2dnb", "Away Win (Draw No Bet)"},
                {"bts", "Goal Goal (BTS)"}, {"OTS", "No Goal Goal (NO BTS)"}, {"over 2.5", "over 2.5"}};
        for (String[] c : cases) {
            // Case does not matter ("X1", "OTS"), and a pick not in the table is kept as given.
            assertEquals(c[0], c[1], game("1 - 0", c[0]).getPick());
        }
    }

    @Test
    public void outcomesFollowScoreAndPick() {
        String[][] cases = {
                {"2 - 1", "1", "WON"}, {"2 - 1", "2", "LOST"}, {"1 - 1", "1x", "WON"},
                {"2 - 0", "x2", "LOST"}, {"0 - 3", "2x", "WON"}, {"1 - 1", "12", "LOST"},
                {"0 - 0", "x", "WON"}, {"1 - 1", "1dnb", "WON"}, {"1 - 2", "2dnb", "WON"},
                {"2 - 1", "bts", "WON"}, {"0 - 2", "bts", "LOST"}, {"0 - 0", "ots", "WON"},
                {"1 - 1", "ots", "LOST"}, {"3 - 0", "over 2.5", "LOST"},
                {"? - ?", "1", "?"}, {"1 - ?", "1", "?"}, {"2 -", "1", "?"}, {"- 1", "2", "?"}};
        for (String[] c : cases) {
            // A score without two numbers always gives "?"; a pick not in the table never wins,
            // even "over 2.5" at 3 - 0.
            assertEquals(c[0] + " " + c[1], c[2], game(c[0], c[1]).getOutcome());
        }
    }

    private static ListViewAdapter adapter(int purse, int games) {
        MainActivity.rewardPurse = purse;
        // An array of nulls is enough, since only row counts and view types are read.
        return new ListViewAdapter(RuntimeEnvironment.getApplication(), new ListViewData[games]);
    }

    /** Counts rows and the type of the last one; 1 is the subscription row. */
    private static String rows(int purse, int games) {
        ListViewAdapter adapter = adapter(purse, games);
        int count = adapter.getItemCount();
        // Needs at least two rows, as every case here has.
        return count + " rows, last " + adapter.getItemViewType(count - 1)
                + ", before it " + adapter.getItemViewType(count - 2);
    }

    @Test
    public void freeAllowanceCountsRows() {
        // Three free tips then the subscription row, one more tip per reward.
        assertEquals("4 rows, last 1, before it 0", rows(0, 10));
        assertEquals("6 rows, last 1, before it 0", rows(2, 10));
        // Exactly three games: the allowance is the purse plus two, so all three show.
        assertEquals("3 rows, last 0, before it 0", rows(0, 3));
        // An allowance beyond the games shows them all, with no subscription row.
        assertEquals("4 rows, last 0, before it 0", rows(5, 4));
        // An allowance that fills the games exactly is cut to half of them plus one.
        assertEquals("7 rows, last 1, before it 0", rows(9, 12));
        // All games fit with the button's row: every tip shows and no button is left.
        assertEquals("12 rows, last 0, before it 0", rows(8, 12));
    }
}
