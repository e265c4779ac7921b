/*
 * Uses a drawing model, dealing 7 bones to two or three players and 6 otherwise.
 */
package com.allatra.domino.blockgame;

public class DrawGameController extends DominoGameController
{
  public DrawGameController() { draw = true; }
  
  @Override
  int getTileCount() {return mPlayers.size() == 2 || mPlayers.size() == 3 ? 7 : 6;}
  
}
