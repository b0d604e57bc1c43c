/*
 * Holds one match tip and turns its short pick code into readable text and a won or lost result.
 * setPick and setOutcome both take the pick code. setPick also reads the team names, so home and
 * away must be set before it. didWeWin grades the pick for setOutcome from the first and last
 * characters of the score string.
 */
package net.selratia.goalgoalpremium;

public class ListViewData {

    private String mCountry;

    private String mTime;
    private String mHome;
    private String mAway;
    private String mScores;
    private String mPick;
    private double mOdds;

    private String mOutcome;


    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getHome() {
        return mHome;
    }

    public void setHome(String home) {
        mHome = home;
    }

    public String getAway() {
        return mAway;
    }

    public void setAway(String away) {
        mAway = away;
    }

    public String getScores() {
        return mScores;
    }

    public void setScores(String scores) {
        mScores = scores;
    }

    public String getPick() {
        return mPick;
    }

    public void setPick(String pick) {
        // Team names are read at this point, so a pick set before setHome or setAway embeds null;
        // e.g. "1x" with home "A" gives "A Win/Draw". Unknown codes are kept as given.
        switch (pick.toLowerCase()) {
            case "1x": mPick = mHome + " Win/Draw" ;
                break;
            case "x1": mPick = mHome + " Win/Draw" ;
                break;
            case "x2": mPick = mAway + " Win/Draw" ;
                break;
            case "2x": mPick = mAway + " Win/Draw" ;
                break;
            case "12": mPick = mHome + "/" + mAway;
                break;
            case "x": mPick = "Draw";
                break;
            case "1": mPick = mHome + " Win";
                break;
            case "2": mPick = mAway + " Win";
                break;
            case "1dnb": mPick = mHome + " Win (Draw No Bet)";
                break;
            case "2dnb": mPick = mAway + " Win (Draw No Bet)";
                break;
            case "bts": mPick = "Goal Goal (BTS)";
                break;
            case "ots": mPick = "No Goal Goal (NO BTS)";
                break;
            default: mPick = pick;
                break;
        }
    }

    public double getOdds() {
        return mOdds;
    }

    public void setOdds(double odds) {
        mOdds = odds;
    }

    public void setOutcome(String scores, String pick){
        // Only a score that contains no "?" and starts and ends with a digit is graded, so "2 - 1"
        // is graded while "? - ?" gives "?"; an empty string makes charAt(0) throw.
        if (!scores.contains("?") && Character.isDigit(scores.charAt(0)) && Character.isDigit(scores.charAt(scores.length() - 1))) {
            if (didWeWin(scores, pick)) {
                mOutcome = "WON";
            } else {
                mOutcome = "LOST";
            }
        } else {
            mOutcome = "?";
        }
    }

    public String getOutcome() { return mOutcome;}

    private boolean didWeWin(String scores, String pick) {

        // Each side is the single digit at one end of the string, so "2 - 1" reads as home 2 and
        // away 1.
        int homeScored = Character.getNumericValue(scores.charAt(0));
        int awayScored = Character.getNumericValue(scores.charAt(scores.length() - 1));
        boolean homeWon = homeScored > awayScored;
        boolean awayWon = homeScored < awayScored;
        boolean isDraw = homeScored == awayScored;
        boolean isBts = homeScored > 0 && awayScored > 0;

        // pick must be the raw code, not the text built by setPick; an unrecognised code counts as
        // lost. Draw No Bet counts as winning on a draw, e.g. "1dnb" with 1 - 1 returns true.
        switch (pick.toLowerCase()) {
            case "1x": return homeWon || isDraw;
            case "x1": return homeWon || isDraw;
            case "x2": return awayWon || isDraw;
            case "2x": return awayWon || isDraw;
            case "12": return homeWon || awayWon;
            case "x": return isDraw;
            case "1": return homeWon;
            case "2": return awayWon;
            case "1dnb": return homeWon || isDraw;
            case "2dnb": return awayWon || isDraw;
            case "bts": return isBts;
            case "ots": return !isBts;
            default: return false;
        }
    }
}
