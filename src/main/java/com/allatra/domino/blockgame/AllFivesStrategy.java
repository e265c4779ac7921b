/*
 * Picks a tile and side for the bot whose id matches the current player, scores every legal tile
 * and sends the best one through the connection. A tile's value is its pip weight plus ten times
 * the five-multiple end total it would create, so scoring plays outrank heavy tiles.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;

import java.util.List;

public class AllFivesStrategy extends DominoStrategy {

    protected boolean muggins = false;


    int getPoints(int count, BlockGameModel gameModel) {
        if (count%5 == 0)
            return count;
        else
            return 0;
    }

    @Override
    public void makePlay(GameModel model, Connection connection) {
        if (connection != null) {
            BlockGameModel m = (BlockGameModel) model;
            BlockGameModel.Player player = m.getCurrent();
            // Does nothing on other players' turns; the comparison needs mId to be set.
            if (player != null && player.mId.equals(mId)) {
                List<Integer> legal = m.getLegalPlayers(player);
                // No legal tile: sends -1 as the bone, with side 0.
                if (legal.size() == 0) {
                    connection.sendPlay(-1, 0);
                    return;
                }
                int play = legal.get(0);
                int value = -1;
                int playSide = 0;

                for (Integer bone : legal) {
                    int side = -1;
                    // A double's first pip is added again, so 4|4 weighs 12 and 2|3 weighs 5.
                    int total = DominoUtils.getLeft(bone)+DominoUtils.getRight(bone);
                    if (DominoUtils.isDouble(bone))
                        total += DominoUtils.getLeft(bone);
                    int points = 0;
                    int legalLeft, legalRight;

                    legalLeft = m.legalLeftPlay(bone);
                    if (legalLeft > 0)
                    {
                        // After a left play, the ends total the other three ends plus the tile's
                        // newly exposed pip; legalLeftPlay returning 2 means the right pip is
                        // exposed, otherwise the left one.
                        points = getPoints(m.getRightPipCount()+(legalLeft ==2 ? DominoUtils.getRight(bone) : DominoUtils.getLeft(bone))+m.getSouthPipCount()+m.getNorthPipCount(), m);
                        side = BlockGameModel.kLeft;
                    }
                    legalRight = m.legalRightPlay(bone);
                    if (legalRight > 0) {

                        int newPoints =  getPoints(m.getLeftPipCount()+(legalRight ==2 ? DominoUtils.getLeft(bone) : DominoUtils.getRight(bone)) + m.getSouthPipCount()+m.getNorthPipCount(), m);
                        // Right replaces left only on a strictly higher, nonzero score; when left
                        // is not legal, right becomes the default side.
                        if ( newPoints > 0 && newPoints > points) {
                            points = newPoints;
                            side = BlockGameModel.kRight;
                        }
                        if (side == -1)
                            side = BlockGameModel.kRight;
                    }
                    if (!muggins) {
                        int legalNorth = m.legalNorthPlay(bone);
                        if (legalNorth > 0) {
                            int newPoints = getPoints(m.getRightPipCount()+m.getLeftPipCount()+m.getSouthPipCount()+(legalNorth == 2 ? DominoUtils.getLeft(bone) : DominoUtils.getRight(bone)), m);
                            // && binds first, so north is also taken whenever the best score so
                            // far is 0, even when north scores 0 too, overriding a left or right
                            // choice.
                            if (newPoints > 0 && newPoints > points ||  points == 0) {
                                points = newPoints;
                                side = BlockGameModel.kNorth;
                            }
                            if (side == -1)
                                side = BlockGameModel.kNorth;
                        }
                        int legalSouth = m.legalSouthPlay(bone);
                        if (legalSouth > 0) {
                            int newPoints = getPoints(m.getRightPipCount()+m.getLeftPipCount()+m.getNorthPipCount()+(legalSouth == 2 ? DominoUtils.getLeft(bone) : DominoUtils.getRight(bone)), m);
                            if (newPoints > 0 && newPoints > points ||  points == 0) {
                                points = newPoints;
                                side = BlockGameModel.kSouth;
                            }

                            if (side == -1)
                                side = BlockGameModel.kSouth;
                        }
                    }
                    // Example: 2|3 whose best side makes the ends total 15 is worth 5 + 150 = 155.
                    // The strict > keeps the earliest tile on ties, and value starting at -1 means
                    // the first tile is always taken.
                    total = total + points*10;
                    if (total > value) {
                        play = bone;
                        value = total;
                        playSide = side;
                    }
                }
                connection.sendPlay(play, playSide);
            }
        }
    }

}
