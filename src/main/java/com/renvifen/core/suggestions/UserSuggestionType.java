package com.renvifen.core.suggestions;

/**
 * Which kind of suggested-user list to ask the server for, sent as its number.
 */
public enum UserSuggestionType
{
    DEFAULT(0);

    private final int value;

    UserSuggestionType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Any unknown number gives DEFAULT.
     */
    public static UserSuggestionType valueOf(int value)
    {
        for (UserSuggestionType type : values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }
        return DEFAULT;
    }
}
