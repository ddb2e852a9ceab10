/*
 * Locates a tag in a list kept sorted by EPC bytes, returning either its index or the index where
 * it would be inserted to keep the order, with found[0] reporting which. Only type 1 compares
 * EPCs; any other type reports not found at index 0, as does an empty list.
 */
package com.rscja.team.qcom.utility;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

public class UhfTagSearch {
	/**
	 * 在按EPC排序的列表中查找标签，返回找到的位置或插入位置，found[0]表示是否找到。
	 */
	public static int binarySearch(List<UHFTAGInfo> mArrayList, UHFTAGInfo item, boolean found[], int type) {  
        int first = 0;  
        int last = mArrayList.size() - 1;  
        int middle = 0;  
        found[0] = false;  
  
        if(mArrayList.size() == 0) {  
            return 0;  
        }  
               
        
        while (first <= last) {  
            middle = (first + last) / 2;  
              
            int res = -1;
            if(type == 1) {
            	res = compareEpc(item.getEpcBytes(), mArrayList.get(middle).getEpcBytes());
            }
               
            if (type != 1) {  
                found[0] = false;   
                return 0;                
            } else if(res > 0) {  
                if(middle == last) {  
                    found[0] = false;   
                    return middle + 1 ;  
                }  
                  
                first = middle + 1;                  
            } else if (res >= 0) {  
                found[0] = true;  
                return middle;                
            } else {  
                // With EPCs 10, 20, 30 and item 25: middle 1 moves first to 2, then res -1 at
                // middle 2 returns 2, not found.
                if(middle == first) {  
                    found[0] = false;  
                    return middle;  
                }  
                  
                last = middle - 1;  
            }  
        }  
          
        return middle;  
    }  
     
    /**
     * 比较两个EPC，逐字节比较两者共同长度的部分。
     * 
     * 如果EPC1小于EPC2，返回-1，反之返回1，相等返回0。 如果公共部分相同而EPC1比EPC2短，则返回-2，比EPC2长则返回2。
     */
    private static int compareEpc(byte[] epc1, byte[] epc2) {
        int len = epc1.length < epc2.length ? epc1.length : epc2.length;

        for (int i = 0; i < len; i++) {
            // Masking compares the bytes as unsigned, so 0x80 sorts after 0x7F. When one EPC is a
            // prefix of the other, the shorter one sorts first.
            int b1 = (epc1[i]) & 0xFF;
            int b2 = (epc2[i]) & 0xFF;
            if (b1 > b2) {
                return 1;
            }
            if (b1 < b2) {
                return -1;
            }
        }

        if (epc1.length > epc2.length) {
            return 2;
        }
        if (epc1.length < epc2.length) {
            return -2;
        }
        return 0;
    }
}
