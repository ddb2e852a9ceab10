/*
 * Holds the limits and options for tag storage: the maximum tag count, the maximum bytes per
 * memory bank and per tag ID, the tag fields to report, and flags for access reports and for
 * discarding tags when inventory stops. The tag fields live in a raw Vector that every constructor
 * starts with a single entry, and both setTagFields overloads replace the whole list rather than
 * adding to it. getTagFields copies the list into a fresh array on every call.
 */
package com.zebra.rfid.api3.common;

import java.util.Vector;

public class TagStorageSettings {

    /**
     * These defaults are used only by the no-argument constructor; the other constructors take
     * their limits from the caller.
     */
    private final int MAX_TAG_COUNT = 4096;
    private final int MAX_SIZE_MEMORY_BANK = 64;
    private final int MAX_TAGID_LENGTH = 64;

    private int				m_nMaxTagCount;
    private int				m_nMaxMemoryBankByteCount;
    private int				m_nMaxTagIDByteCount;
    private boolean			m_bEnableAccessReports;
    /**
     * No constructor sets this, so it stays false until discardTagsOnInventoryStop is called.
     */
    private boolean m_bDiscardTagsOnInventoryStop;

    /**
     * A raw Vector holding only TAG_FIELD values, which is what lets getTagFields cast each
     * element.
     */
    private Vector          m_nTagFields;


    public TagStorageSettings() {
        m_nTagFields = new Vector();
        m_nMaxTagCount = MAX_TAG_COUNT;
        m_nMaxMemoryBankByteCount = MAX_SIZE_MEMORY_BANK;
        m_nMaxTagIDByteCount = MAX_TAGID_LENGTH;
        m_nTagFields.add(TAG_FIELD.ALL_TAG_FIELDS);
        m_bEnableAccessReports = false;
    }

    public TAG_FIELD[] getTagFields() {
        // A new array is built on each call, so changes a caller makes to it do not reach the
        // stored list.
        TAG_FIELD[] tagFieldsArr = new TAG_FIELD[m_nTagFields.size()];
        for(int i = 0; i < m_nTagFields.size(); i++) {
            tagFieldsArr[i] = (TAG_FIELD)m_nTagFields.get(i);
        }
        return tagFieldsArr;
    }

    public void setTagFields(TAG_FIELD tagFields) {
        // Clearing first means the list ends up holding exactly this one field.
        m_nTagFields.clear();
        m_nTagFields.add(tagFields);
    }

    public void setTagFields(TAG_FIELD[] tagFieldsArr) {
        m_nTagFields.clear();
        // An empty array leaves no tag fields at all, and getTagFields then returns an empty
        // array.
        for (int i = 0; i < tagFieldsArr.length; i++) {
            m_nTagFields.add(tagFieldsArr[i]);
        }
    }


    public TagStorageSettings(int maxTagCount, int maxMemoryBankByteCount, int maxTagIDByteCount){
        m_nTagFields = new Vector();
        m_nMaxTagCount = maxTagCount;
        m_nMaxMemoryBankByteCount = maxMemoryBankByteCount;
        m_nMaxTagIDByteCount = maxTagIDByteCount;
        // This constructor does not set m_bEnableAccessReports, so it stays at Java's default of
        // false.
        m_nTagFields.add(TAG_FIELD.ALL_TAG_FIELDS);
    }

    public TagStorageSettings(int maxTagCount, int maxMemoryBankByteCount, int maxTagIDByteCount, TAG_FIELD tagFields, boolean enableAccessReports){
        m_nTagFields = new Vector();
        m_nMaxTagCount = maxTagCount;
        m_nMaxMemoryBankByteCount = maxMemoryBankByteCount;
        m_nMaxTagIDByteCount = maxTagIDByteCount;
        // The field is stored as passed, so a null here is later returned as a null element by
        // getTagFields.
        m_nTagFields.add(tagFields);
        m_bEnableAccessReports = enableAccessReports;
    }


    public void discardTagsOnInventoryStop(boolean discardOnInventoryStop){
        m_bDiscardTagsOnInventoryStop = discardOnInventoryStop;	}

    public void enableAccessReports(boolean enable){
        m_bEnableAccessReports= enable;
    }

    public int getMaxMemoryBankByteCount(){return m_nMaxMemoryBankByteCount;}
    public int getMaxTagCount(){return m_nMaxTagCount;}
    public int getMaxTagIDLength(){return m_nMaxTagIDByteCount;}
    public boolean isAccessReportsEnabled(){return m_bEnableAccessReports;}
    public boolean isTagsOnInventoryStopDiscarded(){return m_bDiscardTagsOnInventoryStop;}
    public void setMaxMemoryBankByteCount(int maxMemoryBankByteCount){m_nMaxMemoryBankByteCount = maxMemoryBankByteCount;}
    public void setMaxTagCount(int maxTagCount){m_nMaxTagCount = maxTagCount;}
    public void setMaxTagIDLength(int maxTagIDLength){m_nMaxTagIDByteCount = maxTagIDLength;}
}
