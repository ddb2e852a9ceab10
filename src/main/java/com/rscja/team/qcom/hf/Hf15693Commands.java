/*
 * Implements ISO 15693 tag operations over the USB channel. Public methods choose an address mode
 * and delegate to private *Raw builders. Each builder writes an opcode byte and the mode byte,
 * adds an 8-byte UID only for modes other than 0, 1, 4, 5 and 8, then adds the operation's
 * parameters, and trims the frame to its used length before transceive. request15693 runs an
 * inventory, classifies the tag from one reply byte, then reads system info to fill in AFI and
 * DSFID. writeAFIRaw and writeDsfidRaw confirm each write by reading system info back and
 * comparing one byte.
 */
package com.rscja.team.qcom.hf;

import com.rscja.deviceapi.entity.HF15693RequestEntity;
import com.rscja.deviceapi.interfaces.IHF15693;
import com.rscja.team.qcom.usb.UsbChannel;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class Hf15693Commands extends RfidCommandBase implements IHF15693 {
    private UsbChannel channel;
    private static final String EMPTY = "";
    public Hf15693Commands(UsbChannel channel) {
        this.channel = channel;
    }

    @Override
    public boolean lockAFI() {
        // Mode 0 sends no UID, so the null uid and zero length are never read.
        return lockAFIRaw(0x00, null,0x00) ;
    }

    @Override
    public boolean lockDsfid() {
        return lockDsfidRaw(0x00,null,0x00);
    }

    @Override
    public byte[] read(HF15693RequestEntity tag, int block) {
        // EM4033 tags return null with no exchange. Every other type reads one block at the given
        // number in mode 0, so the UID is fetched but not put in the frame.
        byte[] uid=tag.getUid();
        if(tag.getType()== HF15693RequestEntity.TagType.EM4033){
            return null;
        }else {
            if(tag.getType()== HF15693RequestEntity.TagType.STLRIS64K) {
                return readRaw(0x00,uid,uid.length,block,1);
            }else {
                return readRaw(0x00,uid,uid.length,block,1);
            }
        }
    }

    @Override
    public boolean write(HF15693RequestEntity tag, int block, byte[] data) {
        // writeRaw returns 0 on success and -1 or -2 on failure, so only 0 maps to true.
        int returnValue=-1;
        byte[] uid=tag.getUid();
        if(tag.getType()== HF15693RequestEntity.TagType.ICODE2){
            returnValue=writeRaw(0x00,uid,0x00,block,1,data,(byte)data.length);
        }else {
            if(tag.getType()== HF15693RequestEntity.TagType.TI2048) {
                // TI2048 tags use mode 4 and every other type uses mode 0. Neither mode puts the
                // UID in the frame, and the data length is narrowed to a byte before it is passed.
                returnValue=writeRaw(0x04,uid,0x00,block,1,data,(byte)data.length);
            }else {
                if(tag.getType()== HF15693RequestEntity.TagType.STLRIS64K) {
                returnValue=writeRaw(0x00,uid,0x00,block,1,data,(byte)data.length);
            }else {
                returnValue=writeRaw(0x00,uid,0x00,block,1,data,(byte)data.length);
            }
            }
        }
        return returnValue==0;
    }

    @Override
    public boolean writeAFI(HF15693RequestEntity tag,byte AFI) {

        if(tag.getType()== HF15693RequestEntity.TagType.ICODE2){
            return writeAFIRaw(0x00,null,0x00,AFI);
        }else {
            if(tag.getType()== HF15693RequestEntity.TagType.TI2048) {
                // The mode choice matches write: 4 for TI2048 and 0 otherwise. No UID is sent, so
                // the tag's UID is not used.
                return writeAFIRaw(0x04,null,0x00,AFI);
            }else {
                if(tag.getType()== HF15693RequestEntity.TagType.STLRIS64K) {
                    return writeAFIRaw(0x00,null,0x00,AFI);
                }else {
                    return writeAFIRaw(0x00,null,0x00,AFI);
                }
            }
        }
    }


    @Override
    public boolean writeDsfid(HF15693RequestEntity tag,byte DSFID) {
       if(tag.getType()== HF15693RequestEntity.TagType.ICODE2){
            return writeDsfidRaw(0x00,null,0x00,DSFID);
        }else {
            if(tag.getType()== HF15693RequestEntity.TagType.TI2048) {
                // Same mode choice as writeAFI: 4 for TI2048, 0 for every other type.
                return writeDsfidRaw(0x04,null,0x00,DSFID);
            }else {
                if(tag.getType()== HF15693RequestEntity.TagType.STLRIS64K) {
                    return writeDsfidRaw(0x00,null,0x00,DSFID) ;
                }else {
                    return writeDsfidRaw(0x00,null,0x00,DSFID);
                }
            }
        }
    }

    public byte[] getSystemInfo(int mode,byte[] uid){
        // Oversized scratch buffer. It is trimmed to the bytes actually written before sending.
        byte[] cmd = new byte[512];
        byte[] data=null;
        int index=0;
        if(mode>10)return null;
        cmd[index++]=(byte)0xab;
        cmd[index++]=(byte)mode;
        // Modes 0, 1, 4, 5 and 8 send only the opcode and mode, a 2-byte frame. Any other mode
        // needs an 8-byte uid after the mode, giving a 10-byte frame.
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)||(mode==0x08)){
        }else {
            if(uid.length!=8)return null;
            for(int i=0;i<uid.length;i++)
            {
                cmd[index++] = uid[i];
            }
            cmd=Arrays.copyOf(cmd, cmd.length);
        }
        cmd=Arrays.copyOf(cmd, index);
        data = channel.transceive(cmd);
        // Success needs both byte 1 and byte 2 to be zero. The returned info starts at index 3.
        if(data==null || data[1]!=0x00||data[2]!=0x00){//ab
            LogUtility_qcom.myLogDebug(EMPTY,"GetSystemInfo fail!");
            return null;
        }
        return Arrays.copyOfRange(data,3,data.length);
    }

    @Override
    public HF15693RequestEntity request15693() {
        byte[] inventoryBuffer=new byte[4];
        int inventoryIndex=0;
        // The inventory frame is 0xA0, 0x01, 0x00. The 4-byte buffer is trimmed to those three
        // bytes.
        inventoryBuffer[inventoryIndex++]=(byte)0xa0;
        inventoryBuffer[inventoryIndex++]=0x01;
        inventoryBuffer[inventoryIndex++]=0x00;
        inventoryBuffer=Arrays.copyOf(inventoryBuffer, inventoryIndex);

        byte[] data=channel.transceive(inventoryBuffer);
        if(data==null ||data[1]!=0x00){//a0
            LogUtility_qcom.myLogDebug(EMPTY,"HF15693Inventory fail!");
            return null;
        }
        // After the two status bytes are dropped, the UID is taken from offsets 2 to 9 of the
        // remaining array.
        data = Arrays.copyOfRange(data,2,data.length);

        byte[] uid=new byte[8];
        for(int i=0;i<8;i++) {uid[i]=data[2+i];}
        HF15693RequestEntity.Builder builder=new HF15693RequestEntity.Builder();
        HF15693RequestEntity.TagType type=HF15693RequestEntity.TagType.UNKNOWN;
        // The type comes from offset 8 of the stripped reply. The values 2, 4, 7 and 0x16 map to a
        // tag type, and anything else leaves UNKNOWN.
        if(data.length>8) {
            switch (data[8]) {
                case 2:
                    type= HF15693RequestEntity.TagType.STLRIS64K;
                    break;
                case 4:
                    type= HF15693RequestEntity.TagType.ICODE2;
                    break;
                case 7:
                    type= HF15693RequestEntity.TagType.TI2048;
                    break;
                case 0x16:
                    type= HF15693RequestEntity.TagType.EM4033;
                    break;
                default:
                    break;
            }
        }
        builder.setType(type);
        builder.setUid(uid);
        // EM4033 skips the system-info read, so its AFI and DSFID stay unset.
        if(type== HF15693RequestEntity.TagType.EM4033){
            return builder.create();
        }

        byte[] systemInfo=null;
        // STLRIS64K reads system info in mode 8 and every other type uses mode 0. Neither mode
        // sends a UID, so passing null is accepted.
        if(type== HF15693RequestEntity.TagType.STLRIS64K){
            systemInfo=getSystemInfo(8,null);
        }else {
            systemInfo=getSystemInfo(0,null);
        }
        // Null info, or info of fewer than 11 bytes, leaves both AFI and DSFID unset.
        if(systemInfo!=null && systemInfo.length>10){
            builder.setAfi(systemInfo[10]);//system ifno  DSFID=9 ,AFI=10
            builder.setDesfid(systemInfo[9]);
        }
        return builder.create();
    }

    private boolean  writeDsfidRaw(int mode,byte[] uid, int uidLength,int dsfid){
        byte[] cmd = new byte[256];
        byte[] data;
        int index=0;
        if(mode>10)return false;
        cmd[index++]=(byte)0xa9;
        cmd[index++]=(byte)mode;
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)||(mode==0x08)){
        }else {
            if(uidLength!=8)return false;
            for(int i=0;i<uidLength;i++)
            {
                cmd[index++] = uid[i];
            }
            cmd=Arrays.copyOf(cmd, cmd.length);
        }
        // The DSFID byte follows the mode, or the UID in the modes that carry one.
        cmd[index++]=(byte)dsfid;
        cmd=Arrays.copyOf(cmd, index);

        data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00||data[2]!=0x00){//a9
            return false;
        }
        //check dsfid value judge is or not write DSFID success
        byte[] systemInfo=getSystemInfo(mode,uid);
        // The write counts only if a fresh system-info read with the same mode and uid shows the
        // new value. writeDsfid passes a byte that widens with its sign, so it compares equal to
        // the signed byte read back.
        if(systemInfo==null|| systemInfo[9]!=dsfid){//=10 is AFI
            return false;
        }
       return true;
    }

    private boolean  lockDsfidRaw(int mode,byte[] uid, int uidLength){
        byte[] cmd = new byte[256];
        byte[] data;
        int index=0;
        if(mode>10)return false;
        // A lock frame carries no value: just the opcode, the mode and, in modes that carry one,
        // the UID.
        cmd[index++]=(byte)0xaa;
        cmd[index++]=(byte)mode;
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)||(mode==0x08)){
        }else {
            if(uidLength!=8)return false;
            for(int i=0;i<uidLength;i++)
            {
                cmd[index++] = uid[i];
            }
            cmd=Arrays.copyOf(cmd, cmd.length);
        }
        cmd=Arrays.copyOf(cmd, index);

        data = channel.transceive(cmd);
        if(data==null || data[1]!=0x00||data[2]!=0x00){//aa
            return false;
        }
        return true;
    }

    private boolean writeAFIRaw(int mode,byte[] uid, int uidLength,int afi){
        byte[] cmd = new byte[256];
        byte[] data;
        int index=0;
        if(mode>10)return false;
        cmd[index++]=(byte)0xa7;
        cmd[index++]=(byte)mode;
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)||(mode==0x08)){
            // In modes without a UID, the AFI follows the mode directly. For example, mode 4 with
            // AFI 0x07 gives the frame A7 04 07.
            cmd[index++]=(byte)afi;
        }else {
            if(uidLength!=8)return false;
            for(int i=0;i<uidLength;i++)
            {
                cmd[index++] = uid[i];
            }

            cmd=Arrays.copyOf(cmd, cmd.length);
            cmd[index++]=(byte)afi;
        }

        cmd=Arrays.copyOf(cmd, index);
        data = channel.transceive(cmd);
        // Only byte 1 of this reply is checked before the read-back.
        if(data==null || data[1]!=0x00){//a7
         return false;
        }
        //read the AFI back to check that the write took effect
        LogUtility_qcom.myLogDebug(EMPTY,"HF15693WriteAFI ==> GetSystemInfo!");
        byte[] systemInfo=getSystemInfo(mode,uid);
        if(systemInfo!=null){
            LogUtility_qcom.myLogDebug(EMPTY,""+ StringUtility.bytesHexString(systemInfo));
        }
        // The write also fails when the read-back itself fails. A mismatch at index 10 means the
        // new AFI did not take effect.
        if(systemInfo==null||systemInfo[10]!=afi){//system ifno  DSFID=9 ,AFI=10
            return false;
        }
        return true;
    }

    private byte[] readRaw( int mode,byte[] uid, int uidLength,int startBlockNb,int blockCount ){
        byte[] cmd = new byte[256];
        byte[] data;
        int index=0;
        if(mode>10)return null;
        cmd[index++]=(byte)0xa2;
        cmd[index++]=(byte)mode;
        // In modes 0, 1, 4 and 5, the start block and block count are each sent as a single byte.
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)){
            cmd[index++]=(byte)startBlockNb;
            cmd[index++]=(byte)blockCount;
        }else if(mode==0x08){
            cmd[index++]=(byte)startBlockNb;
            cmd[index++]=(byte)(startBlockNb>>8);
            cmd[index++]=(byte)blockCount;
        }else {
            // All other modes put the 8-byte UID before the block fields. A UID of any other
            // length returns null.
            if(uidLength!=8)return null;
            for(int i=0;i<uidLength;i++)
            {
                cmd[index++] = uid[i];
            }
            cmd[index++]=(byte)startBlockNb;
            cmd[index++]=(byte)blockCount;
            cmd=Arrays.copyOf(cmd, cmd.length);
        }
        cmd=Arrays.copyOf(cmd, index);

        data = channel.transceive(cmd);
        // Only byte 1 is checked here. Index 2 is skipped along with it, so the block data starts
        // at index 3.
        if( data!=null && data[1]==0x00){//a2
            return Arrays.copyOfRange(data,3,data.length);
        }else{
            LogUtility_qcom.myLogDebug(EMPTY,"HF15693Read fail!");
            return null;
        }
    }
    private int writeRaw(int mode,byte[] uid, int uidLength,int firstBlock,int blocksNb,byte[] writeBuf,int writeBufLength){
        byte[] cmd = new byte[256];
        byte[] data;
        int index=0;
        if(mode>10)return -1;
        cmd[index++]=(byte)0xa3;
        cmd[index++]=(byte)mode;

        // Sizes the data to whole 4-byte blocks. For example, 8 bytes for 1 block becomes 4, 6
        // bytes for 1 block becomes 4, and 6 bytes for 3 blocks rounds up to 8.
        if(writeBufLength%4==0){
            if(blocksNb<=writeBufLength/4){
                writeBufLength=blocksNb*4;
            }
        }else {
            if(blocksNb>(writeBufLength/4+1)){
                writeBufLength+=(4-(writeBufLength%4));
            }else {
                writeBufLength=blocksNb*4;
            }
        }
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)){
            cmd[index++]=(byte)firstBlock;
            cmd[index++]=(byte)blocksNb;
        }else if(mode==0x08){
            cmd[index++]=(byte)firstBlock;
            cmd[index++]=(byte)(firstBlock>>8);
            cmd[index++]=(byte)blocksNb;
        }else {
            // -2 marks a wrong UID length, distinct from the -1 used for a bad mode or a failed
            // reply.
            if(uidLength!=8)return -2;
            for(int i=0;i<uidLength;i++)
            {
                cmd[index++] = uid[i];
            }
            cmd[index++]=(byte)firstBlock;
            cmd[index++]=(byte)blocksNb;
        }

        // Positions past the end of writeBuf are filled with zeros. For example, a 2-byte buffer
        // written as one block sends its 2 bytes followed by 2 zero bytes.
        for(int i=0;i<(byte)writeBufLength;i++)
        {
            cmd[index++]=i<writeBuf.length?writeBuf[i]:0;
        }
        cmd=Arrays.copyOf(cmd, index);
        data = channel.transceive(cmd);

        if(data!=null && data[1]==0x00){//a3
            return 0;
        }else{
            LogUtility_qcom.myLogDebug(EMPTY,"HF15693Write fail!");
            return -1;
        }
    }
    private boolean lockAFIRaw(int mode,byte[] uid, int uidLength) {
        byte[] cmd=new byte[256];
        byte[] data=null;
        int index=0;
        if(mode>10) {return false;}
        cmd[index++]=(byte)0xa8;
        cmd[index++]=(byte)mode;
        // As with lockDsfidRaw, no value byte is sent. Only the UID is added, and only in modes
        // that carry one.
        if((mode==0x0)||(mode==0x01)||(mode==0x04)||(mode==0x05)||(mode==0x08)){

        }else{
            if(uidLength!=8)return false;
            for(int i=0;i<uidLength;i++)
            {
                cmd[index++] = uid[i];
            }
        }
        cmd=Arrays.copyOf(cmd, index);
        data = channel.transceive(cmd);

        // Both status bytes must be zero for the lock to count as done. No read-back follows.
        if(data!=null && data[1]==0x00&&data[2]==0x00){//a8
           return true;
        }else{
            return false;
        }

    }
}
