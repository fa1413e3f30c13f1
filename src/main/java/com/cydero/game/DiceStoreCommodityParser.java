package com.cydero.game;

import com.renvifen.core.purchasing.api.DefaultCommodityParser;

/**
 * The dice game's store commodity parser. The dice store prepares, shows and sells its
 * commodities the default way.
 */
public class DiceStoreCommodityParser extends DefaultCommodityParser {
}
