package witt.games.WittCommon;

/**
 * One ad event for Unity. Gson turns it into the JSON that WittLibs.AdsDelegate reads, so the
 * field names are the JSON keys.
 */
public class AdEventDataInfo {
    public int adState;
    public Double Revenue;
    public String ad_format;
    public String ad_PLATFORM;
    public int AdType;
    public String ad_unit_name;
    public String NetworkName;
    public String placement;
    public String ad_source;
}
