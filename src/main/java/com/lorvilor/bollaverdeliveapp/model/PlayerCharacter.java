/*
 * Serializable character record mapped by Gson, with each field bound to the JSON key in its
 * @SerializedName. Only the fields BaseInfoResponse.fromJson fills by hand have setters: id,
 * account code, alphacode, name, level, the enabled, deceased and enrolled flags, and image. The
 * other fields have getters only, so their values come from deserialization. The party, the
 * cluster lists and the power slots are nested Clan, Cluster and Named objects.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlayerCharacter implements Serializable {
    @SerializedName("Cod_PG")
    private int characterId;
    @SerializedName("Cod_BV")
    private int accountCode;
    @SerializedName("Alphacode")
    private String alphacode;
    @SerializedName("Nome_PG")
    private String name;
    @SerializedName("Razza")
    private String race;
    @SerializedName("Fazione")
    private String faction;
    @SerializedName("Culto")
    private String cult;
    /**
     * Flags such as waiting, noble, enabled, deceased and enrolled are kept as strings exactly as
     * sent, not as booleans.
     */
    @SerializedName("Attesa")
    private String waiting;
    @SerializedName("Nobile")
    private String noble;
    @SerializedName("Livello")
    private String level;
    /**
     * int fields stay 0 when their key is absent from the JSON.
     */
    @SerializedName("PX_Tot")
    private int totalXp;
    @SerializedName("PX_Lib")
    private int freeXp;
    @SerializedName("Token")
    private int token;
    @SerializedName("Abilitato")
    private String enabled;
    @SerializedName("Deceduto")
    private String deceased;
    @SerializedName("Iscritto")
    private String enrolled;
    @SerializedName("Image")
    private String image;
    @SerializedName("PNG")
    private String png;
    @SerializedName("percProgress")
    private int progressPercent;
    /**
     * isMain and isLeader are Boolean objects, so they are null when the key is absent; unboxing
     * that null into a boolean throws NullPointerException.
     */
    @SerializedName("isMain")
    private Boolean isMain;
    @SerializedName("isLeader")
    private Boolean isLeader;
    @SerializedName("Cod_culto")
    private int cultCode;
    @SerializedName("Cod_gruppo")
    private int groupCode;
    /**
     * Java serialization of a PlayerCharacter also writes the party and the lists, so their
     * element types and list instances must be serializable too.
     */
    @SerializedName("Party")
    private Clan party;
    @SerializedName("Clusters")
    private List<Cluster> clusters;
    @SerializedName("spellClusters")
    private List<Cluster> spellClusters;
    @SerializedName("craftClusters")
    private List<Cluster> craftClusters;
    @SerializedName("powerSlots")
    private List<Named> powerSlots;

    public int getCharacterId() {
        return characterId;
    }

    public void setCharacterId(int characterId) {
        this.characterId = characterId;
    }

    public void setAccountCode(int accountCode) {
        this.accountCode = accountCode;
    }

    public void setAlphacode(String alphacode) {
        this.alphacode = alphacode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getDeceased() {
        return deceased;
    }

    public void setDeceased(String deceased) {
        this.deceased = deceased;
    }

    public String getEnrolled() {
        return enrolled;
    }

    public void setEnrolled(String enrolled) {
        this.enrolled = enrolled;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRace() {
        return race;
    }

    public String getFaction() {
        return faction;
    }

    public String getCult() {
        return cult;
    }

    /**
     * Returns the same isMain field as getMainFlag.
     */
    public Boolean getMain() {
        return isMain;
    }

    public Boolean getLeader() {
        return isLeader;
    }

    public String getWaiting() {
        return waiting;
    }

    public String getNoble() {
        return noble;
    }

    public int getTotalXp() {
        return totalXp;
    }

    public int getFreeXp() {
        return freeXp;
    }

    public int getToken() {
        return token;
    }

    public String getPng() {
        return png;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /**
     * Same value as getMain.
     */
    public Boolean getMainFlag() {
        return isMain;
    }

    public int getCultCode() {
        return cultCode;
    }

    public int getGroupCode() {
        return groupCode;
    }

    public Clan getParty() {
        return party;
    }

    /**
     * The lists are returned as held, not copied, so changes made through them show on this
     * object; each is null when its key was absent.
     */
    public List<Cluster> getClusters() {
        return clusters;
    }

    public List<Cluster> getSpellClusters() {
        return spellClusters;
    }

    public List<Cluster> getCraftClusters() {
        return craftClusters;
    }

    public List<Named> getPowerSlots() {
        return powerSlots;
    }
}
