/*
 * Holds one chat message as a serializable bean that is filled through setters, ordered by
 * creation date and equal by message id. For display, getText rewrites system messages of the form
 * "X beat Y, N to M" through a localized phrase. The static bridge function turns a message into a
 * BridgeChatMessage carrying the sender id, that same display text with supplementary-plane
 * characters removed, and the system flag.
 */
package com.renvifen.jarcore.chat.model;

import com.cydero.functional.Endomorphism;
import com.cydero.functional.Function;
import com.renvifen.core.Res;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessage implements Serializable, Comparable<ChatMessage> {
    private static final String TAG = ChatMessage.class.getCanonicalName();

    /**
     * Converts through getText, so a matching system message is localized before stripping; the
     * message id, created date and delimiter flag are not carried over.
     */
    public static final Function<ChatMessage, BridgeChatMessage> CHAT_MESSAGE_BRIDGE_CHAT_MESSAGE_FUNCTION =
            new Function<ChatMessage, BridgeChatMessage>() {
                @Override
                public BridgeChatMessage evaluate(ChatMessage chatMessage) {
                    BridgeChatMessage bridgeChatMessage = new BridgeChatMessage(
                            chatMessage.getFromPlayerId(),
                            MULTIBYTE_STRIPPING_FUNCTION.evaluate(chatMessage.getText()),
                            chatMessage.isSystem());
                    return bridgeChatMessage;
                }
            };

    /**
     * Keeps every char except surrogate halves, because a letter, digit or whitespace char is
     * never a surrogate; e.g. "ok" followed by a two-char supplementary code point yields "ok".
     * The input must be non-null, since its length is read first.
     */
    private static final Endomorphism<String> MULTIBYTE_STRIPPING_FUNCTION = new Endomorphism<String>() {
        @Override
        public String evaluate(String input) {
            StringBuilder result = new StringBuilder(input.length());
            for (char c : input.toCharArray()) {
                if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) ||
                        !(Character.isHighSurrogate(c) || Character.isLowSurrogate(c))) {
                    result.append(c);
                }
            }
            return result.toString();
        }
    };

    private Date createdDate;
    /**
     * Stays -1 until setFromPlayerId is called.
     */
    private long fromPlayerId = -1;
    private boolean isSystem;
    private String messageId;
    private String text;
    /**
     * Nothing in this class assigns it, so it reads false for messages built through the setters.
     */
    private boolean isDelimiter;

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getFromPlayerId() {
        return fromPlayerId;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        String returnValue;
        if (!isSystem) {
            returnValue = text;
        } else {
            // matches() needs the whole text to fit: the winner part has no spaces and the loser
            // part has no comma. For "alpha beat beta gamma, 120 to 95" the groups are "alpha",
            // "beta gamma", "120" and "95"; any other system text is returned unchanged.
            Pattern pattern = Pattern.compile("([^ ]+) beat ([^,]+), ([0-9]+) to ([0-9]+)");
            Matcher matcher = pattern.matcher(text);
            if (matcher.matches()) {
                String playerOne = matcher.group(1);
                String playerTwo = matcher.group(2);
                String scoreOne = matcher.group(3);
                String scoreTwo = matcher.group(4);
                returnValue = Res.phrase(R.string.fragment_chat_x_beat_x_x_to_x)
                        .putOptional("player_one", playerOne)
                        .putOptional("player_two", playerTwo)
                        .putOptional("score_one", scoreOne)
                        .putOptional("score_two", scoreTwo)
                        .format()
                        .toString();
            } else {
                returnValue = text;
            }
        }
        return returnValue;
    }

    public boolean isDelimiter() {
        return isDelimiter;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setFromPlayerId(long fromPlayerId) {
        this.fromPlayerId = fromPlayerId;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        boolean toReturn;
        if (super.equals(o)) {
            toReturn = true;
        } else if (o == null || !(o instanceof ChatMessage)) {
            toReturn = false;
        } else {
            ChatMessage that = (ChatMessage) o;
            // Equality rests only on messageId, in step with hashCode below; the first check is
            // the identity test inherited from Object.
            toReturn = messageId.equals(that.messageId);
        }

        return toReturn;
    }

    @Override
    public int compareTo(ChatMessage that) {
        // Sorts ascending by createdDate; a null argument gives -1.
        return that == null ? -1 : createdDate.compareTo(that.createdDate);
    }

    @Override
    public int hashCode() {
        return messageId != null ? messageId.hashCode() : 0;
    }
}
