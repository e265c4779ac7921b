package com.allatra.android.cardgame;

/** What the table shows of a card and of a player's chat. */
public class Cards {
    public static CardSprite sprite(CardTableView table, int card) {
        return table.cardToSprite.get(card);
    }

    public static String chat(CardTableView table, String playerId) {
        ChatSprite bubble = table.chatSpriteMap.get(playerId);
        return bubble == null || !bubble.mVisible ? null : bubble.getChatString();
    }
}
