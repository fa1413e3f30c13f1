/*
 * A serializable game-list entry for a suggested opponent or a tournament promo, shown next to
 * real games. It reports fixed values for the game-list interface: never over, never the other
 * side's turn, and no last move date. Its creation time is stamped when the object is built, and
 * fromTournament can build one from a TournamentDto. The nested enum maps each suggestion kind to
 * an integer, and the two static Gson adapters turn that enum into its integer and back, so JSON
 * carries numbers rather than constant names. Sorting groups entries by enum declaration order,
 * then by display name.
 */
package com.renvifen.core.suggestions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.tournaments.datasource.TournamentDto;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * Ordering uses type and display name, while equality and hashing use id, name, display name and
 * type; tournamentId, pictures and levels take part in neither.
 */
public class SuggestedUser implements GameListEntry, Serializable, Comparable<SuggestedUser>
{
    private long id;
    private String tournamentId;
    private String name;
    private String displayName;
    private String pictureMedium;
    private String pictureLarge;
    private SuggestedUserType type;
    private int level;
    private int starLevel;
    /**
     * Field initializers run in the implicit no-arg constructor, so every instance, including
     * those from fromTournament, is stamped with the moment it was built.
     */
    private Date createdDate = new Date();

    /**
     * Writes the enum as its integer value, so Tournament becomes 10000 rather than "Tournament";
     * it only takes effect where registered with a Gson builder for SuggestedUserType.
     */
    public static JsonSerializer<SuggestedUserType> suggestedUserTypeSerializer = new JsonSerializer<SuggestedUserType>()
    {
        @Override
        public JsonElement serialize(SuggestedUserType src, Type typeOfSrc, JsonSerializationContext context)
        {
            return new JsonPrimitive(src.getValue());
        }
    };

    /**
     * Reads the integer and maps it through SuggestedUserType.valueOf(int), so a number with no
     * matching constant becomes Unknown instead of failing.
     */
    public static JsonDeserializer<SuggestedUserType> suggestedUserTypeDeserializer = new JsonDeserializer<SuggestedUserType>()
    {
        @Override public SuggestedUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            return SuggestedUserType.valueOf(json.getAsInt());
        }
    };

    @Override
    public boolean isGameOver()
    {
        return false;
    }

    @Override
    public boolean isTheirTurn()
    {
        return false;
    }

    /**
     * Suggestions have no moves, so callers always get null here.
     */
    @Override
    public Date getLastMoveDate()
    {
        return null;
    }

    @Override
    public Date getCreatedDate()
    {
        return createdDate;
    }

    @Override
    public EntryType getEntryType()
    {
        return EntryType.Suggestion;
    }
    
    @Override
    public boolean isTournament(){
    	return getType() == SuggestedUserType.Tournament;
    }

    public int getStarLevel(){
    	return starLevel;
    }
    

    public void setTournamentId(String tournamentId){
    	this.tournamentId = tournamentId; 
    }
    

    public String getTournamentId(){
    	return tournamentId;
    }


	/**
	 * Name and display name both take the tournament name, the icon URL fills both picture sizes,
	 * and the tournament id goes in its own field; id, level and starLevel keep their default of
	 * 0.
	 */
	public static SuggestedUser fromTournament(TournamentDto tournament){
		
		SuggestedUser user = new SuggestedUser();		
		user.setDisplayName(tournament.getName());		
		user.setName(tournament.getName()); 	
		user.setPictureMedium(tournament.getIconUrl());
		user.setPictureLarge(tournament.getIconUrl());
		user.setType(SuggestedUserType.Tournament);
		user.setTournamentId(tournament.getId());

		return user;
	            
	}


    public long getId()
    {
        return id;
    }

    public void setName(String userName)
    {
        this.name = userName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getPictureMedium()
    {
        return pictureMedium;
    }

    public void setPictureMedium(String url)
    {
        this.pictureMedium = url;
    }

    public void setPictureLarge(String url)
    {
        this.pictureLarge = url;
    }

    public SuggestedUserType getType()
    {
        return type;
    }

    public void setType(SuggestedUserType type)
    {
        this.type = type;
    }

    public int getLevel()
    {
        return level;
    }

    /**
     * Different types sort by enum declaration order, not by their integer values: Buddy (ordinal
     * 2) against Tournament (ordinal 10) gives 2 - 10 = -8, so Buddy comes first. Entries of the
     * same type fall back to case-sensitive String order of display name.
     */
    @Override
    public int compareTo(SuggestedUser anotherSuggestedUser)
    {
    	if(anotherSuggestedUser.type == this.type){
    		return this.displayName.compareTo(anotherSuggestedUser.displayName);
    	} else {
    		return this.type.ordinal() - anotherSuggestedUser.type.ordinal();
    	}
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuggestedUser that = (SuggestedUser) o;

        if (id != that.id) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes in the
        // same fields that equals compares with the usual 31 multiplier, so equal objects get
        // equal hashes.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * The integer values run 0 to 9 in declaration order, so they match the ordinals for every
     * constant except Tournament, which is set apart at 10000.
     */
    public static enum SuggestedUserType
    {
        Unknown(0),
        Facebook(1),
        Buddy(2),
        Bot(3),
        FacebookFriendsWithThisGame(4),
        BuddiesWithThisGame(5),
        FacebookFriendsWithDifferentGame(6),
        FacebookFriendsWithoutAccounts(7),
        BotBuddy(8),
        RandomBots(9),
        Tournament(10000);

        private int value;

        SuggestedUserType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Scans all constants in order; any unmatched number, for example 42, returns Unknown.
         * This overload sits beside the built-in valueOf(String), which still resolves by name.
         */
        public static SuggestedUserType valueOf(int value)
        {
            for (SuggestedUserType type : values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }

            return SuggestedUserType.Unknown;
        }
    }
}
