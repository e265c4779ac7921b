package com.allatra.spades;

import com.allatra.card.Card;

public class MaxN
{
	int nodesExamined;

	// max n recursively computes result vectors and returns the best result
	// for the player that was passed in.
	int [] maxN(SpadesGameModel model, int id, boolean root)
	{
		// Slots 0-3 hold tricks per player and slot 4 the card index; -100 lets any real result
		// beat the start.
		int [] resultVector = {-100,-100,-100,-100,4};
		long moves = model.getLegalPlays(id);
		SpadesGameModel.GameState state = new SpadesGameModel.GameState();
		model.getState(state);
		// Card indexes run 0 to 63, one per bit of the legal-play mask.
		for (int i=0; i<64; i++)
		{
			if (Card.hasCard(moves, i))
			{
				nodesExamined++;
				model.playCard(id, i);
				// check for trick over
				int winner = model.trickWinner;
				if (model.trickWinner >= 0)
				{
					model.startPlayer = model.trickWinner;
					// start new trick; as in the controller, the hand is over once the new trick's
					// number passes the last
					model.startNewTrick();
					if (model.handOver())
					{
						// hand over, return result vector of tricks won
						resultVector = new int[] {model.tricksWon[0], model.tricksWon[1], model.tricksWon[2], model.tricksWon[3], 5};
						model.restoreState(state);
						return resultVector;
					}
				}
				
				int [] nextResult = maxN(model, model.getCurrentPlayer(), false);
				// Ties keep the earlier card, since only a strictly higher score for id replaces
				// the result.
				if (nextResult[id] > resultVector[id])		// take the best move for the current player
					for (int p=0; p<4; p++)
					{
						resultVector[p] = nextResult[p];
						resultVector[4] = i;
					}
				// revert
				if (winner >= 0)
					model.restoreState(state);
			}
			// revert
			model.cards[id] = state.cards[id];
			model.trick[id] = -1;					// remove card from trick
			model.setCurrentPlayer(state.currentPlayer);
			model.spadesBroken = state.spadesBroken;
		}
		// array now contains the result vector with the highest value for 'id'
		
		model.restoreState(state);
		return resultVector;
	}
}
