/*
 * Holds the whole state of a block dominoes game and applies its rules: the hands, the boneyard,
 * the main line of played bones, and the optional north and south spinner arms. The legal*Play
 * methods read the exposed pip on one end and return a code. add uses that code to decide whether
 * to flip a bone's orientation before placing it. deal resets a round; add, draw and nextPlayer
 * move it forward; roundOver reports when it has ended, and scoreGame settles it and sets
 * winningPlayer. serialize and deserialize map the same state to and from one JSON object, and the
 * GameModel getters read players, turn and winner from it.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.GameModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockGameModel  implements GameModel {
    /**
     * Arm selectors for add's start argument, which compares them by equality.
     */
    public static final int kLeft = 0;
    public static final int kRight = 1;
    public static final int kNorth = 2;
    public static final int kSouth = 4;

    /**
     * Per-seat state, rebuilt from JSON by deserialize; lastPlay feeds roundOver's pass count.
     */
    public class Player {
        public String name;
        public String mId;
        public ArrayList<Integer> bones = new ArrayList<>();
        public int score;
        public int lastPlay = -2;  // -2 has not played this round
                                   // -1 passed
                                   // >= 0 played this bone id
        public int lastPoints;  // last Points awarded
        boolean lastDraw;
        public boolean away; // are they away from game

    }

    /**
     * Bone most recently placed by add; deal sets it to -1 before any play.
     */
    public int lastPlay;
    public ArrayList<Player> players = new ArrayList<>();
    /**
     * Main line in table order: index 0 is the left end and the last index is the right end, which
     * is what the pip-count and legality methods read.
     */
    public ArrayList<Integer> playedBones = new ArrayList<>();
    /**
     * Undealt bones; draw and deal both take from index 0, so the order left by the shuffle in
     * createBoneyard is the draw order.
     */
    public ArrayList<Integer> boneyard = new ArrayList<>();
    /**
     * Stays -1 until the first add of a round; while it is -1, add puts the bone on the main line
     * whatever arm was asked for.
     */
    public int firstBone = -1;
    /**
     * Index of the player who reached winningScore, or -1; set by scoreGame and read by
     * isGameOver, getIsWinner and the finish and points getters.
     */
    public int winningPlayer = -1;
    public int currentPlayer;
    public int round = 0;
    /**
     * When true, roundOver waits for the boneyard to empty before it treats an all-pass table as
     * finished.
     */
    public boolean canDraw = false;
    /**
     * Advanced with wrap-around on every deal; deal does not copy it into currentPlayer.
     */
    int startingPlayer;
    /**
     * Count taken from the received JSON; serialize writes boneyard.size() instead, so this field
     * only mirrors the last deserialize.
     */
    public int boneyardSize = 0;
    /**
     * Threshold used by winningPlayer(); only deserialize assigns it here.
     */
    int winningScore;
    /**
     * Enables the north and south spinner arms; while false, legalNorthPlay and legalSouthPlay
     * return 0.
     */
    public boolean playOffSpiner;
    /**
     * Hand size dealt to each player by deal.
     */
    public int numBones = 5;
    public boolean mugginsScoring = false;
    public boolean fivesthreesScoring = false;
    public long modelTime = 0; // time stamp automatically updated on deal
    public long timeoutDuration = 0;
    /**
     * Spinner arms grown from firstDouble; each keeps its bones in play order, with the open end
     * last.
     */
    public ArrayList<Integer> northArm = new ArrayList<>();
    public ArrayList<Integer> southArm = new ArrayList<>();
    /**
     * Raw id of the first double added this round, or -1; both spinner arms start from it.
     */
    public int firstDouble = -1;
    public boolean penaltyScoring;

    /**
     * Only the draw rule is set here; every other field keeps its declared default until deal or
     * deserialize runs.
     */
    public BlockGameModel(boolean draw) {
        canDraw = draw;
    }

    @Override
    public int getCurrentIndex() {
        return currentPlayer;
    }

    @Override
    public String getPlayer(int i) {
        return players.get(i).mId;
    }

    /**
     * Overwrites the state from a JSON object in the layout serialize produces. A missing required
     * key throws JSONException partway through, and fields already assigned before it stay
     * changed. Only "penaltyScoring" is optional and defaults to false.
     */
    @Override
    public void deserialize(JSONObject receiverData) throws JSONException {
        currentPlayer =  receiverData.getInt("current");
        firstBone =  receiverData.getInt("firstBone");
        winningPlayer =  receiverData.getInt("winningPlayer");
        canDraw = receiverData.getBoolean("canDraw");
        boneyardSize = receiverData.getInt("boneYardSize");
        round = receiverData.getInt("round");
        winningScore = receiverData.getInt("winningScore");
        mugginsScoring = receiverData.getBoolean("mugginsScoring");
        lastPlay = receiverData.getInt("lastPlay");
        playOffSpiner = receiverData.getBoolean("playOffSpinner");
        firstDouble = receiverData.getInt("firstDouble");
        numBones = receiverData.getInt("numBones");
        fivesthreesScoring = receiverData.getBoolean("fivesthreesScoring");
        penaltyScoring = receiverData.optBoolean("penaltyScoring",false);
        JSONArray pa = receiverData.getJSONArray("players");
        // Players are rebuilt from scratch, so each starts with a fresh empty bones list before
        // its hand is copied in.
        players.clear();
        for (int i = 0; i < pa.length(); i++) {
            JSONObject po = (JSONObject) pa.get(i);
            Player p = new Player();
            p.name = po.getString("name");
            p.score = po.getInt("score");
            p.lastPlay = po.getInt("lastPlay");
            p.mId = po.getString("id");
            p.lastPoints = po.getInt("lastPoints");
            p.away = po.getBoolean("away");
            JSONArray ba = po.getJSONArray("bones");
            for (int j = 0; j < ba.length(); j++) {
                p.bones.add(ba.getInt(j));
            }
            players.add(p);
        }

        // The main line arrives under the key "bones", separate from each player's hand.
        JSONArray ba = receiverData.getJSONArray("bones");
        playedBones.clear();
        for (int j = 0; j < ba.length(); j++) {
            playedBones.add(ba.getInt(j));
        }
        ba = receiverData.getJSONArray("southArm");
        southArm.clear();
        for (int j = 0; j < ba.length(); j++) {
            southArm.add(ba.getInt(j));
        }
        ba = receiverData.getJSONArray("northArm");
        northArm.clear();
        for (int j = 0; j < ba.length(); j++) {
            northArm.add(ba.getInt(j));
        }

        ba = receiverData.getJSONArray("boneyard");
        boneyard.clear();
        for (int j = 0; j < ba.length(); j++) {
            boneyard.add(ba.getInt(j));
        }
        // The timestamp arrives under "lastPlayTime" but is held in modelTime.
        modelTime = receiverData.getLong("lastPlayTime");
        timeoutDuration = receiverData.getLong("timeoutDuration");
    }

    /**
     * Moves the front boneyard bone into the hand and resets lastPlay to -2, so roundOver no
     * longer counts a player who had passed as passing. With an empty boneyard nothing changes.
     */
    public void draw(Player p) {
        if (boneyard.size() > 0) {
            p.bones.add(boneyard.remove(0));
            p.lastPlay = -2;
        }
    }

    /**
     * Linear search by id; returns the first match, or null when no player has that id.
     */
    public Player get(String id) {
        for (Player p : players) {
            if (p.mId.equals(id)) {
                return p;
            }
        }
        return null;

    }

    /**
     * Returns null rather than throwing when currentPlayer is out of range, for example -1 or with
     * no players.
     */
    public BlockGameModel.Player getCurrent() {
        return currentPlayer >= 0 && currentPlayer < players.size()?
          players.get(currentPlayer):null;
    }

    /**
     * Sums the open-end values. A single bone counts both halves, so 3-5 gives 8; otherwise all
     * four ends contribute, with doubles counted twice. Example: a left end of 6-6 and a right end
     * showing 2, with empty arms, give 12 + 2 + 0 + 0 = 14.
     */
    public int getEndPipCount() {
        int pipCount = 0;

        if (playedBones.size() == 0) {
            //NOOP.
        } else if (playedBones.size() == 1) {
            int bone = playedBones.get(0);
            pipCount =  DominoUtils.getLeft(bone) + DominoUtils.getRight(bone);
        } else {
           int leftValue = getLeftPipCount();
           int rightValue = getRightPipCount();
           int north = getNorthPipCount();
           int south = getSouthPipCount();
           pipCount = leftValue + rightValue + north + south;
        }
        return pipCount;
    }

    /**
     * Reads the exposed pip of playedBones[0]: its left half normally, or its right half when the
     * orientation flag is set. A double counts twice, so a 4-4 end gives 8.
     */
    public int getLeftPipCount() {
        int leftValue = 0;
        if(playedBones.size() == 0) {
            // NOOP
        } else {
            int leftBone = playedBones.get(0);
            int left = DominoUtils.getLeft(leftBone);
            if (DominoUtils.getOrientation(leftBone) > 0) {
                left = DominoUtils.getRight(leftBone);
            }
            leftValue = left;
            if (DominoUtils.isDouble(leftBone)) {
                leftValue += left;
            }
        }

        return  leftValue;
    }

    /**
     * Filters the hand to bones that fit any open end; on an empty table every bone qualifies.
     * Returns bone values in hand order, not indices.
     */
    public List<Integer> getLegalPlayers(BlockGameModel.Player p) {
        ArrayList<Integer> legalPlays = new ArrayList<>();
        for(Integer b:p.bones) {
            if (playedBones.size() == 0 ) {
                legalPlays.add(b);
                continue;
            }
            if (legalRightPlay(b)  > 0 || legalLeftPlay(b) > 0 ||
                    legalNorthPlay(b) > 0 || legalSouthPlay(b) > 0) {
                legalPlays.add(b);
            }
        }

        return legalPlays;
    }

    /**
     * Mirror of getLeftPipCount for the last bone: its right half is exposed unless the
     * orientation flag is set.
     */
    public int getRightPipCount() {
        int rightValue = 0;
        if(playedBones.size() == 0) {
            //NOOP
        } else {
            int rightBone = playedBones.get(playedBones.size() - 1);
            int right = DominoUtils.getRight(rightBone);
            if (DominoUtils.getOrientation(rightBone) > 0) {
                right = DominoUtils.getLeft(rightBone);
            }
            rightValue = right;
            if (DominoUtils.isDouble(rightBone)) {
                rightValue += right;
            }
        }
        return rightValue;
    }

    /**
     * Same test as getLegalPlayers for one bone; it does not check that the bone is in any hand.
     */
    public boolean isLegalMove(int b) {
        return  playedBones.size() == 0 || legalRightPlay(b)  > 0 || legalLeftPlay(b) > 0 ||
                 legalNorthPlay(b) > 0 || legalSouthPlay(b) > 0;
    }

    /**
     * Returns 0 when b cannot go on the left end. It returns 1 when b's right half meets the
     * exposed pip, so b is placed as is, and 2 when b's left half meets it, which makes add flip
     * b. Example: with the left end showing 3, b = 5-3 gives 1 and b = 3-5 gives 2. A double
     * passes the first test and gets 1.
     */
    public int legalLeftPlay(Integer b) {
        int rv = 0;
        if (playedBones.size() == 0) {
            //NOOP
        } else {
            int leftBone = playedBones.get(0);
            if (playedBones.size() == 1 && DominoUtils.isDouble(leftBone)) {
                //NOOP
                //A lone double on the table is only played from the right.
            } else {
                int left = DominoUtils.getLeft(leftBone);
                if (DominoUtils.getOrientation(leftBone) > 0) {
                    left = DominoUtils.getRight(leftBone);
                }
                int bonesLeft = DominoUtils.getLeft(b);
                int bonesRight = DominoUtils.getRight(b);
                if (left == bonesRight) {
                    // When exact match, return 1 to signify that orientation should be kept.
                    rv = 1;
                } else if (left == bonesLeft) {
                    // When match happens at the other side, return 2 so orientation is set to 1.
                    rv = 2;
                }
            }
        }

        return rv;

    }

    /**
     * Codes run the other way from legalLeftPlay: 2 when b's right half meets the exposed pip, so
     * add flips b; 1 when b's left half meets it; 0 otherwise. An empty table returns 1 because rv
     * starts at 1. Example: with the right end showing 3, b = 3-5 gives 1 and b = 5-3 gives 2.
     */
    public int legalRightPlay(Integer b) {
        int rv = 1;

        if (playedBones.size() == 0) {
            // NOOP Can always play on empty table
        } else {
            int rightBone = playedBones.get(playedBones.size() - 1);
            int right = DominoUtils.getRight(rightBone);
            if (DominoUtils.getOrientation(rightBone) > 0) {
                right = DominoUtils.getLeft(rightBone);
            }
            int bonesLeft = DominoUtils.getLeft(b);
            int bonesRight = DominoUtils.getRight(b);
            if (right == bonesRight) {
                // Return 2 when exact match so orientation can be flipped.
                rv = 2;
            } else if (right == bonesLeft) {
                // Return 1 when match orientation should be kept.
                rv = 1;
            } else {
                // Otherwise, return 0 (not valid play).
                rv = 0;
            }
        }
        return rv;
    }

    /**
     * The north arm hangs off firstDouble until it has bones, then off its last bone. North is
     * closed while the spinner rule is off, before any double has been played, and while that end
     * bone is still the first or last bone of the main line. Here 1 means b's right half matches,
     * and add flips on 1; 2 means b's left half matches.
     */
    public int legalNorthPlay(Integer b) {
        int rv = 0;
        // Is Spinner Rule on?
        if (!playOffSpiner) {
            //NOOP
        } else if (playedBones.size() == 0) {
            // For empty table, return 0. North side not valid.
        } else {
            // End of north arm is first double or last north play.
            int lastBone = firstDouble;
            if (northArm.size() > 0) {
                lastBone = northArm.get(northArm.size() - 1);
            }
            // No north lead?
            if (lastBone == -1) {
                // NOOP.  If there is no double, then this play is not valid.
            } else if (lastBone == DominoUtils.getId(playedBones.get(0)) ||
                       lastBone == DominoUtils.getId(playedBones.get(playedBones.size() - 1))) {
                // If the north end is still an end of the main line then north is not valid.
            } else {
                // Exposed value of the arm's end bone, read the same way as the main line's right
                // end.
                int right = DominoUtils.getRight(lastBone);
                if (DominoUtils.getOrientation(lastBone) > 0) {
                    right = DominoUtils.getLeft(lastBone);
                }
                int bonesLeft = DominoUtils.getLeft(b);
                int bonesRight = DominoUtils.getRight(b);
                if (right == bonesRight) {
                    // Return 1 when exact match so orientation can be flipped.
                    rv = 1;
                } else if (right == bonesLeft) {
                    // Return 2 when match orientation should be kept.
                    rv = 2;
                } else {
                    // Return 0 when this play is invalid.
                    rv = 0;
                }
            }
        }

        return rv;
    }

    /**
     * South opens only after north has at least one bone, and unlike north it does not check
     * whether firstDouble is still a main-line end. Codes follow legalRightPlay: 2 for a match on
     * b's right half, which add flips, and 1 for a match on b's left half.
     */
    public int legalSouthPlay(Integer b) {
        int rv = 0;

        // Is Spinner Rule on?
        if (!playOffSpiner) {
            //NOOP
        } else if (playedBones.size() == 0) {
            // Can't play if board is empty.
        } else if ( northArm.size() == 0) {
            // Must play north first.
        } else {
            // End of south arm is first double or last south play.
            int lastBone = firstDouble;
            if (southArm.size() > 0) {
                lastBone = southArm.get(southArm.size() - 1);
            }

            if (lastBone == -1) {
                // NOOP
            } else {
                int right = DominoUtils.getRight(lastBone);
                if (DominoUtils.getOrientation(lastBone) > 0) {
                    right = DominoUtils.getLeft(lastBone);
                }
                int bonesLeft = DominoUtils.getLeft(b);
                int bonesRight = DominoUtils.getRight(b);
                if (right == bonesRight) {
                    // Return 2 when exact match so orientation can be flipped.
                    rv = 2;
                } else if (right == bonesLeft) {
                    // Return 1 when match orientation should be kept.
                    rv = 1;
                } else {
                    // Otherwise, return 0 (not valid play).
                    rv = 0;
                }
            }
        }

        return rv;
    }

    /**
     * Advances the turn with wrap-around, so with 4 players index 3 goes to 0; away players are
     * not skipped.
     */
    public void nextPlayer() {
        currentPlayer++;
        if (currentPlayer >= players.size()) {
            currentPlayer = 0;
        }
    }

    /**
     * A round ends when a winner exists, when any player has emptied their hand, or when every
     * player's lastPlay is -1 and drawing is off or the boneyard is empty. With no players it
     * reports false.
     */
    public boolean roundOver() {
        if (winningPlayer()  < 0) {
            if (players.size() == 0) {
                return false; // not started
            }
            int numPasses = 0;
            for (Player p : players) {
                if (p.bones.size() == 0) {
                    return true;  // No bones
                }
                if (p.lastPlay == -1) {
                    numPasses++; // player passed
                }
            }
            // draw resets lastPlay to -2, so a single draw breaks an all-pass run.
            if (numPasses == players.size() && (!canDraw || boneyard.size() == 0)) {
                return true; //  everyone has passed
            }
            return false;
        }
        return true; // a player has won
    }

    /**
     * Places a bone for player on the chosen arm. The orientation code is computed before the bone
     * joins any list, so it is read against the current ends. add does not reject a bone that fits
     * no end; a 0 code just leaves the bone unflipped, so check isLegalMove or the matching
     * legal*Play first.
     */
    public void add(Player player, int bone, int start) {
        lastPlay = bone;
        // The cast makes remove drop the bone by value; an int argument would remove by index
        // instead.
        player.bones.remove((Integer) bone);
        // The first double of the round becomes the spinner root, whether or not spinner play is
        // on.
        if (firstDouble < 0 && DominoUtils.isDouble(bone)) {
            firstDouble = bone;
        }
        player.lastPlay = bone;
        // The opening bone goes to the main line whatever start was passed.
        if (firstBone == -1) {
            firstBone = bone;
            playedBones.add(bone);
        } else if (start == kLeft) {//Left Arm
            int orientation = legalLeftPlay(bone);
            int orientatedBone = bone;
            if (orientation == 2) {
                orientatedBone = DominoUtils.setOrientation(bone, 1);
            }
            // Index 0 is the left end, so left plays are prepended.
            playedBones.add(0, orientatedBone);
        } else if (start == kRight) {//Right Arm
            int orientation = legalRightPlay(bone);
            int orientatedBone = bone;
            if (orientation == 2) {
                orientatedBone = DominoUtils.setOrientation(bone, 1);
            }
            playedBones.add(orientatedBone);
        } else if (start == kNorth) { //North Arm Spinner
            int orientation = legalNorthPlay(bone);
            int orientatedBone = bone;
            // North uses code 1 as its flip signal, matching legalNorthPlay's codes.
            if (orientation == 1) {
                orientatedBone = DominoUtils.setOrientation(bone, 1);
            }
            northArm.add(orientatedBone);
        } else if (start == kSouth) { // South Arm Spinner
            int orientation = legalSouthPlay(bone);
            int orientatedBone = bone;
            if (orientation == 2) {
                orientatedBone = DominoUtils.setOrientation(bone, 1);
            }
            southArm.add(orientatedBone);
        }
    }

    /**
     * Adds a seat with an empty hand and a score of zero; ids are not checked for duplicates, and
     * get returns the first match.
     */
    void addPlayer(String s, String id) {
        Player p = new Player();
        p.name = s;
        p.mId = id;
        players.add(p);
    }

    /**
     * Builds one bone for each pair i <= j from 0 to 6, which is 28 bones, then shuffles them so
     * index 0 is a random bone.
     */
    void createBoneyard() {
        boneyard.clear();
        for(int i = 0; i < 7; i++) {
            for(int j = i; j < 7; j++) {
                boneyard.add(DominoUtils.makeBone(i,j));
            }
        }

        Collections.shuffle(boneyard);
    }

    /**
     * Starts a new round: a fresh shuffled boneyard, an empty table and arms, and numBones bones
     * dealt to each player from the front. Example: 4 players at 5 bones take 20, leaving 8 to
     * draw. Needing more than 28 bones in total would make remove(0) throw
     * IndexOutOfBoundsException. Scores carry over.
     */
    void deal() {
        modelTime = System.currentTimeMillis();
        createBoneyard();
        firstBone = -1;
        firstDouble = -1;
        playedBones.clear();
        northArm.clear();
        southArm.clear();
        round++;
        for(Player p:players) {
            p.bones.clear();
            p.lastPlay = -2;
            p.lastPoints = 0;
            for(int i = 0; i < numBones; i++ ) {
                p.bones.add(boneyard.remove(0));
            }
        }
        // startingPlayer rotates one seat per deal; currentPlayer is left as it was.
        startingPlayer++;
        if (startingPlayer >= players.size()) {
            startingPlayer = 0;
        }

        lastPlay = -1;
    }

    /**
     * Rounds to the nearest multiple of 5, with remainders 3 and 4 rounding up: 13 gives 15 and 12
     * gives 10. Java division truncates toward zero, so a negative input has a remainder below 3
     * and moves toward zero; -13 gives -10.
     */
    int roundToNearest5(int i) {
        int iOut = i/5*5;
        int rem = i%5;
        if ( rem >= 3 ) {
            iOut += 5;
        }
        return iOut;
    }

    /**
     * Totals each hand, picks the round winner, adjusts scores according to the scoring flags,
     * then recomputes winningPlayer. The winner is the player with an empty hand if there is one,
     * otherwise the unique lowest total. A tie for lowest leaves minCount above 1, and under
     * standard scoring no one is credited.
     */
    void scoreGame() {

        // Sized for four players; a fifth player's index would throw
        // ArrayIndexOutOfBoundsException.
        int ptsLeft[] = new int[4];
        int domino = -1;

        for (int i = 0; i < players.size(); ++i) {
            ArrayList<Integer> bone = players.get(i).bones;
            // If several hands are empty, the last such index is kept.
            if (bone.size() == 0) {
                domino = i;
            }
            for (Integer b:bone) {
                int pts = DominoUtils.getLeft(b) + DominoUtils.getRight(b);
                ptsLeft[i]+=pts;
            }
            //If fivesthrees is chosen, don't set last points here.
            if (!fivesthreesScoring){
                players.get(i).lastPoints = ptsLeft[i];
            }
        }

        int min = Integer.MAX_VALUE;
        int minIndex = -1;
        int minCount = 0;
        if (domino >= 0) {
            minIndex = domino;
            minCount = 1;
        } else {
            for( int i = 0; i < players.size(); i++) {
                int value = ptsLeft[i];
                // min starts at Integer.MAX_VALUE, so the first player always sets it. Example:
                // totals 6, 4 and 4 end with minIndex 1 and minCount 2.
                if (value == min) {
                    minCount++;
                } else if (value < min) {
                    minIndex = i;
                    min = value;
                    minCount = 1;
                }
            }
        }

        // Muggins rounds each total to a multiple of 5 before it is applied, so 13 becomes 15.
        if (mugginsScoring) {
            for( int i = 0; i < players.size(); i++) {
                ptsLeft[i] = roundToNearest5(ptsLeft[i]);
                // Always set last points for muggins.
                players.get(i).lastPoints = ptsLeft[i];
            }
        }

        // Under fives-and-threes the totals are cleared and the scores stay as they were; both
        // branches below also exclude this mode.
        if (fivesthreesScoring) {
            for( int i = 0; i < players.size(); i++) {
                ptsLeft[i] = 0;
                players.get(i).score -= ptsLeft[i];
            }
        }

        //penalty scoring sets last points as a negative here.

        if (penaltyScoring && !fivesthreesScoring){
            // Penalty mode charges every player their own total: a hand of 7 pips takes 7 off that
            // player's score and records -7 as lastPoints.
            for( int i = 0; i < players.size(); i++) {
                ptsLeft[i]*=-1;
                players.get(i).score += ptsLeft[i];
                players.get(i).lastPoints = ptsLeft[i];
            }
        } else if (minCount == 1 && !fivesthreesScoring) {
            // The winner gains everyone else's total minus their own. Example: with totals 4, 9
            // and 6 and player 0 lowest, player 0 gains 9 + 6 - 4 = 11.
            int score = 0;
            for( int i = 0; i < players.size(); i++) {
                if (i == minIndex) {
                    score -= ptsLeft[i];
                } else {
                    score += ptsLeft[i];
                }
            }
            players.get(minIndex).score += score;
        }

        winningPlayer = winningPlayer();
    }

    /**
     * Writes the state in the key layout deserialize reads, with the boneyard count taken from the
     * live list; Player.lastDraw and startingPlayer are not written.
     */
    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("current", currentPlayer);
        j.put("numBones", numBones);
        j.put("firstBone", firstBone);
        j.put("winningPlayer", winningPlayer);
        j.put("canDraw", canDraw);
        j.put("boneYardSize", boneyard.size());
        j.put("winningScore",winningScore);
        j.put("lastPlay", lastPlay);
        j.put("round", round);
        j.put("fivesthreesScoring", fivesthreesScoring);
        j.put("lastPlayTime", modelTime);
        j.put("timeoutDuration", timeoutDuration);
        j.put("playOffSpinner", playOffSpiner);
        j.put("firstDouble", firstDouble);
        j.put("penaltyScoring",penaltyScoring);
        j.put("mugginsScoring",mugginsScoring);
        // Seeding an empty array makes accumulate append each player to it, and keeps "players" an
        // array even with no players, as deserialize's getJSONArray needs.
        j.put("players", new JSONArray());
        for(Player p: players) {
            JSONObject o = new JSONObject();
            o.put("away", p.away);
            o.put("name", p.name);
            o.put("score", p.score);
            o.put("lastPlay", p.lastPlay);
            o.put("id", p.mId);
            o.put("lastPoints", p.lastPoints);
            JSONArray ba = new JSONArray();
            for(Integer bones:p.bones) {
                ba.put(bones.intValue());
            }
            o.put("bones", ba);
            j.accumulate("players", o);
        }

        JSONArray ba = new JSONArray();
        for(Integer bones:playedBones) {
            ba.put(bones.intValue());
        }
        j.put("bones", ba);

        ba = new JSONArray();
        for(Integer bones:boneyard) {
            ba.put(bones.intValue());
        }
        j.put("boneyard", ba);

        ba = new JSONArray();
        for(Integer bones:northArm) {
            ba.put(bones.intValue());
        }
        j.put("northArm", ba);

        ba = new JSONArray();
        for(Integer bones:southArm) {
            ba.put(bones.intValue());
        }
        j.put("southArm", ba);
        return j;
    }

    /**
     * Returns the highest index whose score is at least winningScore, not the player with the
     * highest score; returns -1 when no one qualifies.
     */
    int winningPlayer() {
        int winningPlayer = -1;
        int overScore = winningScore;
        // determine if there are winners
        for( int i = 0; i < players.size(); i++) {
            if (players.get(i).score >= overScore) {
               winningPlayer = i;
            }
        }
        return winningPlayer;
    }
    /**
     * Open value of the south arm's last bone, read like getRightPipCount; 0 while the arm is
     * empty.
     */
    public int getSouthPipCount() {
        int rightValue = 0;
        if(southArm.size() == 0) {
            //NOOP
        } else {
            int rightBone = southArm.get(southArm.size() - 1);
            int right = DominoUtils.getRight(rightBone);
            if (DominoUtils.getOrientation(rightBone) > 0) {
                right = DominoUtils.getLeft(rightBone);
            }
            rightValue = right;
            if (DominoUtils.isDouble(rightBone)) {
                rightValue += right;
            }
        }
        return rightValue;
    }

    /**
     * Same reading for the north arm's last bone; 0 while the arm is empty.
     */
    public int getNorthPipCount() {
        int rightValue = 0;
        if(northArm.size() == 0) {
            //NOOP
        } else {
            int rightBone = northArm.get(northArm.size() - 1);
            int right = DominoUtils.getRight(rightBone);
            if (DominoUtils.getOrientation(rightBone) > 0) {
                right = DominoUtils.getLeft(rightBone);
            }
            rightValue = right;
            if (DominoUtils.isDouble(rightBone)) {
                rightValue += right;
            }
        }
        return rightValue;
    }

    @Override
    public boolean isGameOver() {
        // True once scoreGame or deserialize has set a winner index.
        return winningPlayer >=0;
    }

    @Override
    public int getNumPlayers() {
        return players == null? 0 : players.size();
    }

    @Override
    public String getPlayerId(int i) {
        Player p = players.get(i);
        return p.mId;
    }

    @Override
    public boolean getIsWinner(int i) {
        return winningPlayer == i;
    }

    @Override
    public boolean getIsAway(int i) {
        Player p = players.get(i);
        return p.away;
    }

    @Override
    public int getFinishPosition(int i) {
        // Two-level ranking: the winner is 0 and every other seat is 1.
        return i == winningPlayer?0:1;
    }

    @Override
    public int getPoints(int i) {
        // Fixed award: 10 for the winner and -1 for everyone else.
        return i == winningPlayer?10:-1;
    }

}
