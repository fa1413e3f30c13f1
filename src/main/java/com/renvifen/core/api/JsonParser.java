/*
 * Builds the Gson instances used to convert objects to and from JSON, and holds the custom codecs
 * they use. Most members are paired serializer and deserializer objects: enums travel as the code
 * from getValue or getId and are read back with getAsInt, and key wrapper types travel as bare
 * strings. newDefaultBuilder registers every codec on one GsonBuilder, together with naming,
 * escaping and field-exclusion rules. getDeserializingInstance and getSerializingInstance build a
 * Gson from that builder on first use and cache it in static fields; only the serializing one is
 * limited to @Expose fields. Dates use the \/Date(millis)\/ text form, produced by dateToJSON and
 * parsed by dateFromJSON, and both the Date codecs and the ClientEvent serializer share it.
 */
package com.renvifen.core.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renvifen.core.achievements.AchievementGroupMetadata;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.invite.api.v3.IncentiveKey;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.push.PushType;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.suggestions.UserSuggestionType;
import com.renvifen.core.tournaments.datasource.TournamentPrizeCategory;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.vanity.VanityDomain;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

/**
 * Has only static members, and the private constructor below prevents instances, so callers use
 * the getters or newDefaultBuilder directly.
 */
public final class JsonParser {
    private static final String TAG          = JsonParser.class.getCanonicalName();
    /**
     * Cached result of newDeserializingInstance. It stays null until getDeserializingInstance
     * first runs, and is then reused for the life of the process.
     */
    private static Gson mDeserializingInstance;
    /**
     * Cached result of newSerializingInstance, filled the same way by getSerializingInstance.
     */
    private static Gson mSerializingInstance;

    /**
     * Writes a Date as the string built by dateToJSON. For example, a Date at 1400000000000 ms
     * becomes \/Date(1400000000000)\/.
     */
    public static JsonSerializer<Date> dateSerializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(final Date date, final Type typeOfSrc, final JsonSerializationContext context) {
            return date == null ? null : new JsonPrimitive(dateToJSON(date));
        }
    };

    /**
     * Passes the element's string form to dateFromJSON. A string with no digits, or with more
     * digits than a long can hold, therefore becomes a null Date with a logged error, not an
     * exception out of the parse.
     */
    public static JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return json == null ? null : dateFromJSON(json.getAsString());
        }
    };

    /**
     * Writes a Duration through its toString. durationJsonDeserializer rebuilds it by passing that
     * same text to the Duration(String) constructor, so the two ends must agree on one text format
     * for a round trip.
     */
    public static JsonSerializer<Duration> durationJsonSerializer = new JsonSerializer<Duration>() {
        @Override
        public JsonElement serialize(final Duration duration, final Type typeOfSrc, final JsonSerializationContext context) {
            return duration == null ? null : new JsonPrimitive(duration.toString());
        }
    };

    public static JsonDeserializer<Duration> durationJsonDeserializer = new JsonDeserializer<Duration>() {
        @Override
        public Duration deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            return json == null ? null : new Duration(json.getAsString());
        }
    };

    /**
     * Every enum codec pair below has this shape. The serializer writes the constant's code as a
     * JSON primitive, and the deserializer reads the element with getAsInt and maps it back
     * through the enum's valueOf(int). getAsInt also accepts a JSON string holding digits, such as
     * "3". A non-numeric string such as "abc" throws NumberFormatException out of the parse.
     */
    public static JsonSerializer<Enums.Medium> mediumSerializer = new JsonSerializer<Enums.Medium>() {
        public JsonElement serialize(Enums.Medium medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.Medium> mediumDeserializer = new JsonDeserializer<Enums.Medium>() {
        public Enums.Medium deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.Medium.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.TournamentType> tournamentTypeSerializer = new JsonSerializer<Enums.TournamentType>() {
        @Override
        public JsonElement serialize(Enums.TournamentType medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.TournamentStatus> tournamentStatusDeserializer = new JsonDeserializer<Enums.TournamentStatus>() {
        @Override
        public Enums.TournamentStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.TournamentStatus.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.TournamentStatus> tournamentStatusSerializer = new JsonSerializer<Enums.TournamentStatus>() {
        @Override
        public JsonElement serialize(Enums.TournamentStatus medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.TournamentType> tournamentTypeDeserializer = new JsonDeserializer<Enums.TournamentType>() {
        @Override
        public Enums.TournamentType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.TournamentType.valueOf(jsonElement.getAsInt());
        }
    };
    public static JsonSerializer<Enums.TournamentSubType> tournamentSubTypeSerializer = new JsonSerializer<Enums.TournamentSubType>() {
        @Override
        public JsonElement serialize(Enums.TournamentSubType medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.TournamentSubType> tournamentSubTypeDeserializer = new JsonDeserializer<Enums.TournamentSubType>() {
        @Override
        public Enums.TournamentSubType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.TournamentSubType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.ItemType> itemTypeSerializer = new JsonSerializer<Enums.ItemType>() {
        @Override
        public JsonElement serialize(Enums.ItemType medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.ItemType> itemTypeTypeDeserializer = new JsonDeserializer<Enums.ItemType>() {
        @Override
        public Enums.ItemType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.ItemType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.LeaderboardRankMethod> leaderboardRankMethodSerializer = new JsonSerializer<Enums.LeaderboardRankMethod>() {
        @Override
        public JsonElement serialize(Enums.LeaderboardRankMethod medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.LeaderboardRankMethod> leaderboardRankMethodDeserializer = new JsonDeserializer<Enums.LeaderboardRankMethod>() {
        @Override
        public Enums.LeaderboardRankMethod deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.LeaderboardRankMethod.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.TutorialType> tutorialTypeSerializer = new JsonSerializer<Enums.TutorialType>() {
        @Override
        public JsonElement serialize(Enums.TutorialType tutorial, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(tutorial.getValue());
        }
    };

    public static JsonDeserializer<Enums.TutorialType> tutorialTypeDeserializer = new JsonDeserializer<Enums.TutorialType>() {
        @Override
        public Enums.TutorialType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.TutorialType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Bundle is written from getId rather than getValue. bundleDeserializer hands the same number
     * back to valueOf(int), so a round trip depends on getId and valueOf(int) using one numbering.
     */
    public static JsonSerializer<Enums.Bundle> bundleSerializer = new JsonSerializer<Enums.Bundle>() {
        @Override
        public JsonElement serialize(Enums.Bundle bundle, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(bundle.getId());
        }
    };

    public static JsonDeserializer<Enums.Bundle> bundleDeserializer = new JsonDeserializer<Enums.Bundle>() {
        @Override
        public Enums.Bundle deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.Bundle.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.Games> gamesSerializer = new JsonSerializer<Enums.Games>() {
        @Override
        public JsonElement serialize(Enums.Games games, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(games.getValue());
        }
    };

    public static JsonDeserializer<Enums.Games> gamesDeserializer = new JsonDeserializer<Enums.Games>() {
        @Override
        public Enums.Games deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.Games.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AppRequestEntityType> appRequestEntityTypeSerializer = new JsonSerializer<Enums.AppRequestEntityType>() {
        @Override
        public JsonElement serialize(Enums.AppRequestEntityType medium, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(medium.getValue());
        }
    };

    public static JsonDeserializer<Enums.AppRequestEntityType> appRequestEntityTypeDeserializer = new JsonDeserializer<Enums.AppRequestEntityType>() {
        @Override
        public Enums.AppRequestEntityType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AppRequestEntityType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementScope> achievementScopeJsonSerializer = new JsonSerializer<Enums.AchievementScope>() {
        @Override
        public com.google.gson.JsonElement serialize(Enums.AchievementScope value, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementScope> achievementScopeJsonDeserializer = new JsonDeserializer<Enums.AchievementScope>() {
        @Override
        public Enums.AchievementScope deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementScope.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementType> achievementTypeJsonSerializer = new JsonSerializer<Enums.AchievementType>() {
        @Override
        public com.google.gson.JsonElement serialize(Enums.AchievementType value, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementType> achievementTypeJsonDeserializer = new JsonDeserializer<Enums.AchievementType>() {
        @Override
        public Enums.AchievementType deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonSerializer = new JsonSerializer<Enums.AchievementTrackingMethod>() {
        @Override
        public com.google.gson.JsonElement serialize(Enums.AchievementTrackingMethod value, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementTrackingMethod> achievementTrackingMethodJsonDeserializer = new JsonDeserializer<Enums.AchievementTrackingMethod>() {
        @Override
        public Enums.AchievementTrackingMethod deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementTrackingMethod.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementRewardType> achievementRewardTypeJsonSerializer = new JsonSerializer<Enums.AchievementRewardType>() {
        @Override
        public com.google.gson.JsonElement serialize(Enums.AchievementRewardType value, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementRewardType> achievementRewardTypeJsonDeserializer = new JsonDeserializer<Enums.AchievementRewardType>() {
        @Override
        public Enums.AchievementRewardType deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementRewardType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementIncrementMode> achievementIncrementModeJsonSerializer = new JsonSerializer<Enums.AchievementIncrementMode>() {
        @Override
        public com.google.gson.JsonElement serialize(Enums.AchievementIncrementMode value, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementIncrementMode> achievementIncrementModeJsonDeserializer = new JsonDeserializer<Enums.AchievementIncrementMode>() {
        @Override
        public Enums.AchievementIncrementMode deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementIncrementMode.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.AchievementStatus> achievementStatusJsonSerializer = new JsonSerializer<Enums.AchievementStatus>() {
        @Override
        public com.google.gson.JsonElement serialize(Enums.AchievementStatus value, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(value.getValue());
        }
    };

    public static JsonDeserializer<Enums.AchievementStatus> achievementStatusJsonDeserializer = new JsonDeserializer<Enums.AchievementStatus>() {
        @Override
        public Enums.AchievementStatus deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.AchievementStatus.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Key wrapper types travel as bare JSON strings. The deserializer wraps getAsString in a new
     * IncentiveKey, and incentiveKeyJsonSerializer writes getKey back out, so a key "k1" is
     * written and read as "k1".
     */
    public static JsonDeserializer<IncentiveKey> incentiveKeyJsonDeserializer =
            new JsonDeserializer<IncentiveKey>() {
                @Override
                public IncentiveKey deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    return new IncentiveKey(jsonElement.getAsString());
                }
            };

    public static JsonSerializer<IncentiveKey> incentiveKeyJsonSerializer = new JsonSerializer<IncentiveKey>() {
        @Override
        public JsonElement serialize(IncentiveKey incentiveKey, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(incentiveKey.getKey());
        }
    };

    /**
     * Unlike the string keys around it, this category is read as an integer through getAsInt and
     * valueOf(int), while the serializer below writes getKey. A round trip therefore needs getKey
     * to return the code that valueOf(int) accepts.
     */
    public static JsonDeserializer<TournamentPrizeCategory> tournamentPrizeCategoryJsonDeserializer = new JsonDeserializer<TournamentPrizeCategory>() {
        @Override
        public TournamentPrizeCategory deserialize(com.google.gson.JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return TournamentPrizeCategory.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<TournamentPrizeCategory> tournamentPrizeCategoryJsonSerializer = new JsonSerializer<TournamentPrizeCategory>() {
        @Override
        public com.google.gson.JsonElement serialize(TournamentPrizeCategory tournamentPrizeCategory, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(tournamentPrizeCategory.getKey());
        }
    };

    /**
     * Wraps Gson's normal adapter for AchievementWithProgressDto so that, after each object is
     * read, its group metadata is converted to AchievementGroupMetadata. Every other type is left
     * to the remaining factories.
     */
    public static TypeAdapterFactory achievementWithProgressDtoTypeAdapterFactory = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            // Compares raw classes for equality, so subclasses of AchievementWithProgressDto are
            // not matched. Returning null tells Gson to ask the next registered factory.
            if (type.getRawType() != AchievementWithProgressDto.class) {
                return null;
            } else {
                // getDelegateAdapter skips this factory and returns the adapter Gson would
                // otherwise choose for the type. The wrapper can then call it without calling back
                // into itself.
                final TypeAdapter<T> defaultAdapter = gson.getDelegateAdapter(this, type);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(final JsonWriter jsonWriter, final T t) throws IOException {
                        // Output is left to the default adapter unchanged; only reading gets the
                        // extra step.
                        defaultAdapter.write(jsonWriter, t);
                    }

                    @Override
                    public T read(final JsonReader jsonReader) throws IOException {
                        // All field binding is done by the default adapter first, so getMetadataAs
                        // below sees the raw metadata already populated.
                        T object = defaultAdapter.read(jsonReader);
                        // The default adapter yields null for a JSON null, and casting or calling
                        // methods on it would throw, so post-processing runs only on a real
                        // object.
                        if (object != null) {
                            ((AchievementWithProgressDto) object)
                                    .setGroupMetadata(((AchievementWithProgressDto) object)
                                            .getMetadataAs(AchievementGroupMetadata.class));
                        }
                        return object;
                    }
                };
            }
        }
    };

    /**
     * A full streaming TypeAdapter rather than a serializer and deserializer pair. It handles
     * nulls itself, and every read failure it catches becomes EMPTY instead of an exception.
     */
    public static TypeAdapter<Enums.DeviceGameStatus> deviceGameStatusTypeAdapter =
            new TypeAdapter<Enums.DeviceGameStatus>() {

                @Override
                public void write(final JsonWriter jsonWriter, final Enums.DeviceGameStatus deviceGameStatus) throws IOException {
                    // A null status is written as EMPTY's code, so a missing status still appears
                    // in the output as a value rather than as JSON null.
                    Enums.DeviceGameStatus status = deviceGameStatus == null ? Enums.DeviceGameStatus.EMPTY : deviceGameStatus;
                    jsonWriter.value(status.getValue());
                }

                @Override
                public Enums.DeviceGameStatus read(final JsonReader jsonReader) throws IOException {
                    Enums.DeviceGameStatus status;
                    // The null token has to be consumed with nextNull before returning; otherwise
                    // the reader would still be positioned on it for the next value.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.nextNull();
                        status = Enums.DeviceGameStatus.EMPTY;
                    } else if (jsonReader.peek() == JsonToken.STRING) {
                        String deviceGameStatusAsString = jsonReader.nextString();

                        // A string is looked up through valueOf(String), then read as digits if
                        // no name matches. A number goes through valueOf(int).
                        try {
                            status = Enums.DeviceGameStatus.valueOf(deviceGameStatusAsString);
                        } catch (IllegalArgumentException e) {
                            try {
                                // Radix-10 parseInt accepts an optional sign, so "+2" parses. Text
                                // such as "2.0" or an empty string throws NumberFormatException
                                // and ends as EMPTY with a logged error.
                                status = Enums.DeviceGameStatus.valueOf(Integer.parseInt(deviceGameStatusAsString, 10));
                            } catch (NumberFormatException ex) {
                                Timber.e("Could not deserialize DeviceGameStatus.");
                                status = Enums.DeviceGameStatus.EMPTY;
                            }
                        }
                    } else if (jsonReader.peek() == JsonToken.NUMBER) {
                        // nextInt throws NumberFormatException for a number with a fractional part
                        // or outside int range, such as 1.5. That exception is not caught here,
                        // unlike in the string branch.
                        int deviceGameStatusAsInt = jsonReader.nextInt();

                        status = Enums.DeviceGameStatus.valueOf(deviceGameStatusAsInt);
                    } else {
                        // Any other token kind, such as a boolean or an object, is logged and
                        // mapped to EMPTY.
                        Timber.e("Could not deserialize DeviceGameStatus.");

                        status = Enums.DeviceGameStatus.EMPTY;
                    }

                    return status;
                }
            };

    /**
     * Same streaming shape as the DeviceGameStatus adapter, with Unknown as the fallback. A string
     * that resolves to Unknown also gets a second attempt as an integer.
     */
    public static TypeAdapter<Enums.StartContext> startContextTypeAdapter = new TypeAdapter<Enums.StartContext>() {

        @Override
        public void write(final JsonWriter jsonWriter, final Enums.StartContext startContext) throws IOException {
            // Null is written as Unknown's code, so the output never carries JSON null for this
            // field.
            Enums.StartContext status = startContext == null ? Enums.StartContext.Unknown : startContext;
            jsonWriter.value(status.getValue());
        }

        @Override
        public Enums.StartContext read(final JsonReader jsonReader) throws IOException {
            Enums.StartContext status;
            if (jsonReader.peek() == JsonToken.NULL) {
                // nextNull consumes the null token so the reader moves past it before the value is
                // returned.
                jsonReader.nextNull();
                status = Enums.StartContext.Unknown;
            } else if (jsonReader.peek() == JsonToken.STRING) {
                String startContextAsString = jsonReader.nextString();

                try {
                    // This is the enum's name lookup. A numeric string such as "5" matches no
                    // constant name, so it throws IllegalArgumentException and falls through to
                    // the integer parse.
                    status = Enums.StartContext.valueOf(startContextAsString);
                } catch (IllegalArgumentException e) {
                    status = fromStringRepresentationOfInteger(startContextAsString);
                }

                // Any Unknown result gets another integer parse, whether it came from the name
                // "Unknown" itself or from the fallback above. For the name "Unknown" that parse
                // fails, so the result stays Unknown and an error is logged.
                if (status == Enums.StartContext.Unknown) {
                    status = fromStringRepresentationOfInteger(startContextAsString);
                }
            } else if (jsonReader.peek() == JsonToken.NUMBER) {
                // As in the DeviceGameStatus adapter, a fractional or out-of-range number makes
                // nextInt throw NumberFormatException, which is not caught here.
                int startContextAsInt = jsonReader.nextInt();

                status = Enums.StartContext.valueOf(startContextAsInt);
            } else {
                // Booleans, arrays and objects are logged and mapped to Unknown.
                Timber.e("Could not deserialize StartContext.");

                status = Enums.StartContext.Unknown;
            }

            return status;
        }

        /**
         * Parses a string holding the integer value of a StartContext; falls back to Unknown.
         */
        private Enums.StartContext fromStringRepresentationOfInteger(String startContextAsString) {
            Enums.StartContext status;

            try {
                // Whatever valueOf(int) returns for the parsed number is passed through unchanged.
                // Only text that parseInt rejects, such as "abc" or an empty string, is turned
                // into Unknown here, and each such failure is logged.
                status = Enums.StartContext.valueOf(Integer.parseInt(startContextAsString, 10));
            } catch (NumberFormatException ex) {
                status = Enums.StartContext.Unknown;
                Timber.e("Could not deserialize StartContext.");
            }

            return status;
        }

    };

    /**
     * VanityDomain is written as its getKey string, and the deserializer below rebuilds it from
     * getAsString through the constructor.
     */
    public static JsonSerializer<VanityDomain> vanityDomainJsonSerializer = new JsonSerializer<VanityDomain>() {
        @Override
        public com.google.gson.JsonElement serialize(final VanityDomain vanityDomain, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(vanityDomain.getKey());
        }
    };

    public static JsonDeserializer<VanityDomain> vanityDomainJsonDeserializer = new JsonDeserializer<VanityDomain>() {
        @Override
        public VanityDomain deserialize(final com.google.gson.JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return new VanityDomain(jsonElement.getAsString());
        }
    };

    /**
     * CommodityCategoryKey follows the same string round trip: getKey goes out, and the
     * constructor takes the string back in.
     */
    public static JsonSerializer<CommodityCategoryKey> commodityCategoryKeyJsonSerializer = new JsonSerializer<CommodityCategoryKey>() {
        @Override
        public com.google.gson.JsonElement serialize(final CommodityCategoryKey commodityCategoryKey, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(commodityCategoryKey.getKey());
        }
    };

    public static JsonDeserializer<CommodityCategoryKey> commodityCategoryKeyJsonDeserializer = new JsonDeserializer<CommodityCategoryKey>() {
        @Override
        public CommodityCategoryKey deserialize(final com.google.gson.JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return new CommodityCategoryKey(jsonElement.getAsString());
        }
    };

    public static JsonSerializer<CommodityKey> commodityKeyJsonSerializer = new JsonSerializer<CommodityKey>() {
        @Override
        public JsonElement serialize(final CommodityKey commodityKey, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(commodityKey.getKey());
        }
    };

    /**
     * CommodityKey is built through its fromString factory rather than a constructor, so any
     * parsing or validation of the text happens there.
     */
    public static JsonDeserializer<CommodityKey> commodityKeyJsonDeserializer = new JsonDeserializer<CommodityKey>() {
        @Override
        public CommodityKey deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return CommodityKey.fromString(jsonElement.getAsString());
        }
    };

    public static JsonDeserializer<Enums.LedgerEntryType> ledgerEntryTypeDeserializer = new JsonDeserializer<Enums.LedgerEntryType>() {
        @Override
        public Enums.LedgerEntryType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.LedgerEntryType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<Enums.LedgerEntryType> ledgerEntryTypeSerializer = new JsonSerializer<Enums.LedgerEntryType>() {
        @Override
        public JsonElement serialize(Enums.LedgerEntryType ledgerType, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(ledgerType.getValue());
        }
    };

    public static JsonSerializer<Enums.SubscriptionType> subscriptionTypeSerializer = new JsonSerializer<Enums.SubscriptionType>() {
        @Override
        public JsonElement serialize(final Enums.SubscriptionType enumValue, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getValue());
        }
    };

    public static JsonDeserializer<Enums.SubscriptionType> subscriptionTypeDeserializer = new JsonDeserializer<Enums.SubscriptionType>() {
        @Override
        public Enums.SubscriptionType deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.SubscriptionType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Written from getValue like the other enums. The deserializer below, however, maps the number
     * back through fromValue instead of valueOf(int).
     */
    public static JsonSerializer<Enums.IapContext> iapContextSerializer = new JsonSerializer<Enums.IapContext>() {
        @Override
        public JsonElement serialize(final Enums.IapContext enumValue, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getValue());
        }
    };

    public static JsonDeserializer<Enums.IapContext> iapContextDeserializer = new JsonDeserializer<Enums.IapContext>() {
        @Override
        public Enums.IapContext deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.IapContext.fromValue(jsonElement.getAsInt());
        }
    };

    /**
     * CommodityItemType is written from getId, and the deserializer expects that same number back
     * in valueOf(int).
     */
    public static JsonSerializer<Enums.CommodityItemType> commodityItemTypeJsonSerializer = new JsonSerializer<Enums.CommodityItemType>() {
        @Override
        public JsonElement serialize(final Enums.CommodityItemType enumValue, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getId());
        }
    };

    public static JsonDeserializer<Enums.CommodityItemType> commodityItemTypeJsonDeserializer = new JsonDeserializer<Enums.CommodityItemType>() {
        @Override
        public Enums.CommodityItemType deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return Enums.CommodityItemType.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<PushType> pushTypeSerializer = new JsonSerializer<PushType>() {
        @Override
        public JsonElement serialize(final PushType enumValue, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(enumValue.getValue());
        }
    };

    public static JsonDeserializer<PushType> pushTypeDeserializer = new JsonDeserializer<PushType>() {
        @Override
        public PushType deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return PushType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * The layout travels as its getLayoutId number, and valueOf(int) maps it back.
     */
    public static JsonSerializer<FastTrack.FastTrackLayout> fastTrackLayoutJsonSerializer = new JsonSerializer<FastTrack.FastTrackLayout>() {
        @Override
        public JsonElement serialize(final FastTrack.FastTrackLayout fastTrackLayout, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(fastTrackLayout.getLayoutId());
        }
    };

    public static JsonDeserializer<FastTrack.FastTrackLayout> fastTrackLayoutJsonDeserializer = new JsonDeserializer<FastTrack.FastTrackLayout>() {
        @Override
        public FastTrack.FastTrackLayout deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return FastTrack.FastTrackLayout.valueOf(jsonElement.getAsInt());
        }
    };

    public static JsonSerializer<UserSuggestionType> userSuggestionTypeJsonSerializer = new JsonSerializer<UserSuggestionType>() {
        @Override
        public JsonElement serialize(final UserSuggestionType userSuggestionType, final Type type, final JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(userSuggestionType.getValue());
        }
    };

    public static JsonDeserializer<UserSuggestionType> userSuggestionTypeJsonDeserializer = new JsonDeserializer<UserSuggestionType>() {
        @Override
        public UserSuggestionType deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return UserSuggestionType.valueOf(jsonElement.getAsInt());
        }
    };

    /**
     * Only writing is customised. Locale.US keeps the upper-casing independent of the device
     * locale, so "a1b2c3d4-..." is always written as "A1B2C3D4-...". Reading falls back to Gson's
     * built-in UUID handling.
     */
    public static JsonSerializer<UUID> uuidJsonSerializer = new JsonSerializer<UUID>() {
        @Override
        public JsonElement serialize(UUID uuid, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(uuid.toString().toUpperCase(Locale.US));
        }
    };

    /**
     * Writes each event as a two-element JSON array rather than an object: the name, then the date
     * in dateToJSON form. For example, an event named "open" at 1400000000000 ms becomes
     * ["open","\/Date(1400000000000)\/"]. The date must be non-null because dateToJSON calls
     * getTime.
     */
    public static JsonSerializer<ClientEvent> clientEventSerializer = new JsonSerializer<ClientEvent>() {
        @Override
        public JsonElement serialize(ClientEvent clientEvent, Type type, JsonSerializationContext jsonSerializationContext) {
            JsonArray jsonEventArray = new JsonArray();

            jsonEventArray.add(new JsonPrimitive(clientEvent.getName()));
            jsonEventArray.add(new JsonPrimitive(dateToJSON(clientEvent.getDate())));

            return jsonEventArray;
        }
    };

    private JsonParser() {
    }

    /**
     * Builds the instance on the first call and returns the cached one afterwards. Every caller
     * therefore shares one Gson that reads all fields allowed by newDefaultBuilder.
     */
    public static Gson getDeserializingInstance() {
        if (mDeserializingInstance == null) {
            mDeserializingInstance = newDeserializingInstance();
        }
        return mDeserializingInstance;
    }

    public static Gson getSerializingInstance() {
        if (mSerializingInstance == null) {
            mSerializingInstance = newSerializingInstance();
        }

        return mSerializingInstance;
    }

    public static Gson newSerializingInstance() {
        final GsonBuilder builder = JsonParser.newDefaultBuilder();
        return builder.excludeFieldsWithoutExposeAnnotation().create();
    }

    private static Gson newDeserializingInstance() {
        final GsonBuilder builder = JsonParser.newDefaultBuilder();
        return builder.create();
    }

    /**
     * Public so callers can add further settings before calling create. registerTypeAdapter binds
     * each codec to that exact class, not to its subclasses. A type's serializer and deserializer
     * are registered as two separate entries; Gson's tree adapter for one half delegates the
     * missing half to the other entry, so the order within each pair does not matter.
     */
    public static GsonBuilder newDefaultBuilder() {
        return new GsonBuilder()
                .disableHtmlEscaping()
                .enableComplexMapKeySerialization()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.VOLATILE)
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, dateSerializer)
                .registerTypeAdapter(Date.class, dateDeserializer)

                        // ENUMS
                .registerTypeAdapter(Enums.Medium.class, mediumSerializer)
                .registerTypeAdapter(Enums.Medium.class, mediumDeserializer)
                .registerTypeAdapter(Enums.Games.class, gamesSerializer)
                .registerTypeAdapter(Enums.Games.class, gamesDeserializer)
                .registerTypeAdapter(Enums.Bundle.class, bundleSerializer)
                .registerTypeAdapter(Enums.Bundle.class, bundleDeserializer)
                .registerTypeAdapter(Enums.AppRequestEntityType.class, appRequestEntityTypeSerializer)
                .registerTypeAdapter(Enums.AppRequestEntityType.class, appRequestEntityTypeDeserializer)
                .registerTypeAdapter(Enums.StartContext.class, startContextTypeAdapter)
                .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeSerializer)
                .registerTypeAdapter(SuggestedUser.SuggestedUserType.class, SuggestedUser.suggestedUserTypeDeserializer)
                .registerTypeAdapter(Enums.LedgerEntryType.class, ledgerEntryTypeSerializer)
                .registerTypeAdapter(Enums.LedgerEntryType.class, ledgerEntryTypeDeserializer)
                .registerTypeAdapter(ClientEvent.class, clientEventSerializer)
                .registerTypeAdapter(Enums.TournamentType.class, tournamentTypeSerializer)
                .registerTypeAdapter(Enums.TournamentType.class, tournamentTypeDeserializer)
                .registerTypeAdapter(Enums.TournamentSubType.class, tournamentSubTypeSerializer)
                .registerTypeAdapter(Enums.TournamentSubType.class, tournamentSubTypeDeserializer)
                .registerTypeAdapter(Enums.TournamentStatus.class, tournamentStatusSerializer)
                .registerTypeAdapter(Enums.TournamentStatus.class, tournamentStatusDeserializer)
                .registerTypeAdapter(Enums.ItemType.class, itemTypeSerializer)
                .registerTypeAdapter(Enums.ItemType.class, itemTypeTypeDeserializer)
                .registerTypeAdapter(Enums.LeaderboardRankMethod.class, leaderboardRankMethodSerializer)
                .registerTypeAdapter(Enums.LeaderboardRankMethod.class, leaderboardRankMethodDeserializer)
                .registerTypeAdapter(Enums.AchievementScope.class, achievementScopeJsonDeserializer)
                .registerTypeAdapter(Enums.AchievementScope.class, achievementScopeJsonSerializer)
                .registerTypeAdapter(Enums.AchievementType.class, achievementTypeJsonDeserializer)
                .registerTypeAdapter(Enums.AchievementType.class, achievementTypeJsonSerializer)
                .registerTypeAdapter(Enums.AchievementTrackingMethod.class, achievementTrackingMethodJsonDeserializer)
                .registerTypeAdapter(Enums.AchievementTrackingMethod.class, JsonParser.achievementTrackingMethodJsonSerializer)
                .registerTypeAdapter(Enums.AchievementRewardType.class, achievementRewardTypeJsonDeserializer)
                .registerTypeAdapter(Enums.AchievementRewardType.class, JsonParser.achievementRewardTypeJsonSerializer)
                .registerTypeAdapter(Enums.AchievementStatus.class, achievementStatusJsonSerializer)
                .registerTypeAdapter(Enums.AchievementStatus.class, achievementStatusJsonDeserializer)
                .registerTypeAdapter(Enums.AchievementIncrementMode.class, achievementIncrementModeJsonSerializer)
                .registerTypeAdapter(Enums.AchievementIncrementMode.class, JsonParser.achievementIncrementModeJsonDeserializer)
                .registerTypeAdapter(Enums.SubscriptionType.class, subscriptionTypeSerializer)
                .registerTypeAdapter(Enums.SubscriptionType.class, subscriptionTypeDeserializer)
                .registerTypeAdapter(Enums.TutorialType.class, tutorialTypeSerializer)
                .registerTypeAdapter(Enums.TutorialType.class, tutorialTypeDeserializer)
                .registerTypeAdapter(Enums.IapContext.class, iapContextDeserializer)
                .registerTypeAdapter(Enums.IapContext.class, iapContextSerializer)
                .registerTypeAdapter(Enums.CommodityItemType.class, commodityItemTypeJsonSerializer)
                .registerTypeAdapter(Enums.CommodityItemType.class, commodityItemTypeJsonDeserializer)
                .registerTypeAdapter(CommodityKey.class, commodityKeyJsonSerializer)
                .registerTypeAdapter(CommodityKey.class, commodityKeyJsonDeserializer)
                .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonSerializer)
                .registerTypeAdapter(CommodityCategoryKey.class, commodityCategoryKeyJsonDeserializer)
                .registerTypeAdapter(VanityDomain.class, vanityDomainJsonSerializer)
                .registerTypeAdapter(VanityDomain.class, vanityDomainJsonDeserializer)
                .registerTypeAdapter(PushType.class, pushTypeDeserializer)
                .registerTypeAdapter(PushType.class, pushTypeSerializer)
                .registerTypeAdapter(Duration.class, durationJsonDeserializer)
                .registerTypeAdapter(Duration.class, durationJsonSerializer)
                .registerTypeAdapter(FastTrack.FastTrackLayout.class, fastTrackLayoutJsonDeserializer)
                .registerTypeAdapter(FastTrack.FastTrackLayout.class, fastTrackLayoutJsonSerializer)
                .registerTypeAdapter(UserSuggestionType.class, userSuggestionTypeJsonDeserializer)
                .registerTypeAdapter(UserSuggestionType.class, userSuggestionTypeJsonSerializer)
                .registerTypeAdapter(IncentiveKey.class, incentiveKeyJsonDeserializer)
                .registerTypeAdapter(IncentiveKey.class, incentiveKeyJsonSerializer)
                .registerTypeAdapter(TournamentPrizeCategory.class, tournamentPrizeCategoryJsonDeserializer)
                .registerTypeAdapter(TournamentPrizeCategory.class, tournamentPrizeCategoryJsonSerializer)
                .registerTypeAdapterFactory(achievementWithProgressDtoTypeAdapterFactory)
                .registerTypeAdapter(Enums.DeviceGameStatus.class, deviceGameStatusTypeAdapter)
                .registerTypeAdapter(UUID.class, uuidJsonSerializer);
    }

    /**
     * Returns null for null or empty input without logging. Any text whose extracted digits do not
     * form a valid long also gives null, with a logged error.
     */
    public static Date dateFromJSON(final String in) {
        Date date = null;

        if (in != null && in.length() != 0) {
            // Keeps only the first run of digits. For \/Date(1400000000000+0100)\/, the leading
            // non-digits and everything after the digits are dropped, giving 1400000000000; the
            // offset is ignored, and a leading minus sign is stripped along with the other
            // non-digits. A string with no digits is left unchanged and then fails to parse below.
            String mIn = in.replaceAll("[^\\d]*(\\d+).*", "$1");
            try {
                // This first parse only traps NumberFormatException, for example from twenty
                // digits that overflow a long. The Date itself is built again from the same digits
                // after the try block.
                new Date(Long.valueOf(mIn, 10));
            } catch (final NumberFormatException e) {
                Timber.e(e, "Error making long from: " + in);
                return date;
            }

            date = new Date(Long.valueOf(mIn, 10));
        }

        return date;
    }

    /**
     * in must be non-null because getTime is called on it. The Java literal yields backslash-slash
     * pairs, so 1400000000000 ms becomes \/Date(1400000000000)\/. When this string is written
     * through Gson, JsonWriter escapes each backslash again.
     */
    public static String dateToJSON(final Date in) {
        return "\\/Date(" + in.getTime() + ")\\/";
    }
}
