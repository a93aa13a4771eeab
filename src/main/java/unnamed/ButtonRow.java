package unnamed;

/**
 * One child record as the sync server sends it. gender holds the child's colour and sortOrder
 * its sex, the order insertChild and updateChildFull take them in.
 */
public final class ButtonRow {
    public long id;
    public long uuidLeast;
    public long uuidMost;
    public long created;
    public long modified;
    public String name;
    public String image;
    public int gender;
    public long birthDate;
    public int sortOrder;
}
