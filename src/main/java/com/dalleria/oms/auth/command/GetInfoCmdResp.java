/*
 * Reads and writes a tag-length-value response: a 4-byte outer header (tag 0x3601 plus a length
 * covering the rest), a command element tagged 0x2808 whose two-byte parameter holds a status and,
 * only when that status is zero, a one-byte type element tagged 0x280E followed by zero or more
 * AuthRecord elements tagged 0x3811. parse reads bytes into an instance through its setters.
 * toBytes goes the other way: it calls computeLength, which runs validate before adding up the
 * fixed fields and each record's encodedLength. A nonzero status ends both parsing and encoding
 * right after the status field, and index errors in either direction are rethrown as TlvException.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.core.exception.TlvException;
import com.priretec.fido.bytes.ByteArrayUtil;
import com.priretec.fido.bytes.ByteUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.command2.AuthSigner;
import com.dalleria.oms.auth.utility.crypto.CryptoBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetInfoCmdResp
{
	private static final String TAG = "GetInfoCmdResp";

    /**
     * Null until set, and validate rejects null; any nonzero value means nothing follows the
     * status field.
     */
    private Short status;
    /**
     * Null or empty both mean no records, so the encoded form ends after the type byte.
     */
    private AuthRecord[] items;
    /**
     * Checked by validate only when status is zero, and then it must equal 1.
     */
    private Byte type;

    /**
     * Checks each element at fixed offsets in order and throws TlvException at the first mismatch;
     * the outer length must equal the array size minus 4, so a 15-byte message must carry 11
     * there.
     */
    public static GetInfoCmdResp parse(byte[] message) throws TlvException
    {
    	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

        try
        {
        	GetInfoCmdResp instance = new GetInfoCmdResp();

        	// A null message is rejected before any byte is read.
        	if(message == null)
        	{
        		OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
        		OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

        		throw new TlvException();
        	}

            // Type
            if(ByteUtil.readShortOffset(message, 0) != 0x3601)
            {
            	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
            	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	throw new TlvException(CryptoBox.decode(""));
            }

            // Length
            if((ByteUtil.readShort(message, 2) + 4) != message.length)
            {
            	OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
            	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

            	throw new TlvException(AuthSigner.decode(""));
            }

            // Command
            if(ByteUtil.readShortOffset(message, 4) != 0x2808)
            {
            	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
            	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	throw new TlvException(CryptoBox.decode(""));
            }

            // Parameter Length
            int command_param_length = ByteUtil.readShort(message, 6);
            // Only a two-byte parameter is accepted, so the status sits at offsets 8 and 9 and the
            // type element starts at offset 10, the same fixed offsets toBytes writes.
            if(command_param_length != 0x0002)
            {
            	OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
            	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

            	throw new TlvException(AuthSigner.decode(""));
            }

            // Status
            instance.setStatus(Short.valueOf(ByteUtil.readShortAt(message, 6 + 2)));
            // A nonzero status returns at once with type and items left null; any bytes after the
            // status are not examined.
            if(instance.getStatus() != 0)
            {
                OnePassLogger.w(TAG, CryptoBox.decode(""), AuthSigner.decode("") + instance.getStatus());
                OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

                return instance;
            }

            // Type
            if(ByteUtil.readShortOffset(message, 8 + command_param_length) != 0x280E)
            {
            	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
            	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	throw new TlvException(CryptoBox.decode(""));
            }

            // Length
            if(ByteUtil.readShortOffset(message, 8 + command_param_length + 2) != 0x0001)
            {
            	OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
            	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

            	throw new TlvException(AuthSigner.decode(""));
            }

            // Data
            instance.setType(Byte.valueOf(message[8 + command_param_length + 4]));

            // Records
            int offset = 8 + command_param_length + 5;

            // After the type byte the offset is 8 + 2 + 5 = 15, and a message ending exactly there
            // yields an instance with items still null.
            if(offset == message.length)
            {
            	OnePassLogger.i(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
            	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	return instance;
            }

            // When bytes remain, the first of them must be a record tag.
            if(ByteUtil.readShortOffset(message, offset) != 0x3811)
            {
            	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
            	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	throw new TlvException(CryptoBox.decode(""));
            }

            List<AuthRecord> fingers = new ArrayList<>();

            // Records are read back to back while bytes remain and the next two bytes are the
            // record tag; the loop stops at the first other tag.
            do
            {
                // A record's size is its own length field plus its 4 header bytes, so a length
                // field of 20 means 24 bytes and the next record starts 24 bytes later.
                int record_size = ByteUtil.readShortOffset(message, offset + 2) + 4;
                // Each record's bytes, including its header, are handed to AuthRecord.parse.
                fingers.add(AuthRecord.parse(ByteArrayUtil.subArray(message, offset, record_size)));

                offset += record_size;
            } while(offset != message.length && ByteUtil.readShortOffset(message, offset) == 0x3811);

            instance.setItems((AuthRecord[])(fingers.toArray(new AuthRecord[0])));

            // Leftover bytes that do not start with a record tag make the whole message invalid,
            // even though the records before them parsed.
            if(offset != message.length)
            {
                OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
                OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

            	throw new TlvException(AuthSigner.decode(""));
            }

            OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            return instance;
        }
        catch(IndexOutOfBoundsException e)
        {
        	// A truncated message, such as a record length field larger than the bytes left, ends
        	// up here through a read past the end and is rethrown as TlvException.
        	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode("") + e.getMessage());
        	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            throw new TlvException(CryptoBox.decode(""));
        }
    }

    /**
     * Adds up the encoded size: 10 bytes through the status, 15 once the type element is added,
     * plus each record's encodedLength; the total is returned as a short to match the two-byte
     * length field.
     */
    private short computeLength() throws TlvException
    {
    	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        int required_buffer_length = 0;

        try
        {
            // Validating first rejects a null status with TlvException before the nonzero-status
            // check below unboxes it.
            validate();
        }
        catch(TlvException e)
        {
        	OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode("") + e.getMessage());
        	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        	throw e;
        }

        // Header
        required_buffer_length += 4;
        // Command
        required_buffer_length += 2;
        // Command Param Length
        required_buffer_length += 2;
        // Status
        required_buffer_length += 2;

        // A nonzero status encodes as header, command, parameter length and status only, which is
        // 10 bytes.
        if(status != 0)
        {
        	OnePassLogger.w(TAG, AuthSigner.decode(""), CryptoBox.decode("") + status);
            OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

            return (short)required_buffer_length;
        }

        // Type
        required_buffer_length += 2;
        // Length
        required_buffer_length += 2;
        // Data
        required_buffer_length += 1;

        // Null items count as zero records and give 15 bytes.
        if(items == null)
        {
        	OnePassLogger.w(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
            OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        	return (short)required_buffer_length;
        }

        for(int i = 0 ; i < items.length ; i++)
        {
            required_buffer_length += items[i].encodedLength();
        }

        OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        return (short)required_buffer_length;
    }

    /**
     * Returns true or throws TlvException and never returns false; a nonzero status passes without
     * checking type or items.
     */
    boolean validate() throws TlvException
    {
    	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        if(status == null)
        {
        	OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
        	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        	throw new TlvException(AuthSigner.decode(""));
        }

        if(status != 0)
        {
        	OnePassLogger.w(TAG, CryptoBox.decode(""), AuthSigner.decode("") + status);
            OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            return true;
        }

        if(type != 1)
        {
        	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
        	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

        	throw new TlvException(CryptoBox.decode(""));
        }

        if(items != null)
        {
            for(int i = 0 ; i < items.length ; i++)
            {
                // Each record must be non-null and pass its own validate, and the error message is
                // prefixed with the record's index.
                if(items[i] == null)
                {
                	OnePassLogger.e(TAG, AuthSigner.decode(""), i + CryptoBox.decode(""));
                	OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

                	throw new TlvException(i + AuthSigner.decode(""));
                }

                try
                {
                    items[i].validate();
                }
                catch(TlvException e)
                {
                	OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode("") + e.getMessage());
                	OnePassLogger.e(TAG, CryptoBox.decode(""), i + AuthSigner.decode(""));
                	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

                	throw new TlvException(i + CryptoBox.decode("") + e.getMessage());
                }
            }
        }

        OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        return true;
    }

    /**
     * Writes the fields at the fixed offsets parse reads, in a buffer sized by computeLength,
     * which also validates the fields before anything is written.
     */
    public byte[] toBytes() throws TlvException
    {
    	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

        try
        {
            short buffer_size = computeLength();

            byte[] buffer = new byte[buffer_size];

            // Header
            // Type
            ByteUtil.writeShortTo((short)0x3601, buffer, 0);
            // Length
            ByteUtil.writeShortAt((short)(buffer_size - 4), buffer, 2);

            // Command
            ByteUtil.writeShortTo((short)0x2808, buffer, 4);
            // Param Length
            ByteUtil.writeShortAt((short)0x0002, buffer, 6);

            // Status
            ByteUtil.writeShort(status.shortValue(), buffer, 6 + 2);

            // With a nonzero status the buffer is 10 bytes and its outer length field is 6.
            if(status != 0)
            {
            	OnePassLogger.w(TAG, CryptoBox.decode(""), AuthSigner.decode("") + status);
                OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

                return buffer;
            }

            // Type
            ByteUtil.writeShortTo((short)0x280E, buffer, 10);
            // Length
            ByteUtil.writeShortAt((short)0x0001, buffer, 12);

            // Data
            buffer[14] = type.byteValue();

            // Records
            int buffer_position = 15;

            // With no records the computed size is exactly 15, so this return also means a null
            // items array never reaches the loop below.
            if(buffer_position == buffer_size)
            {
            	OnePassLogger.i(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
            	OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	return buffer;
            }

            // Each record's own encoding is copied in at the running position, in array order.
            for(int i = 0 ; i < items.length ; i++)
            {
                byte[] temp = items[i].toBytes();

                ByteUtil.copyInto(temp, buffer, buffer_position);

                buffer_position += temp.length;
            }

            // Fails when the records' combined toBytes output falls short of the size their
            // encodedLength values predicted.
            if(buffer_position != buffer_size)
            {
                OnePassLogger.e(TAG, CryptoBox.decode(""), AuthSigner.decode(""));
                OnePassLogger.d(TAG, CryptoBox.decode(""), AuthSigner.decode(""));

            	throw new TlvException(CryptoBox.decode(""));
            }

            OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

            return buffer;
        }
        catch(IndexOutOfBoundsException e)
        {
        	// Writes past the end of the buffer, such as a record encoding longer than predicted,
        	// are rethrown as TlvException.
        	OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode("") + e.getMessage());
            OnePassLogger.e(TAG, AuthSigner.decode(""), CryptoBox.decode(""));
            OnePassLogger.d(TAG, AuthSigner.decode(""), CryptoBox.decode(""));

        	throw new TlvException(AuthSigner.decode(""));
        }
    }

    public Byte getType()
    {
        return type;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in later validate and
     * toBytes calls.
     */
    public AuthRecord[] getItems()
    {
        return items;
    }

    public Short getStatus()
    {
        return status;
    }

    public void setType(Byte type)
    {
        this.type = type;
    }

    public void setItems(AuthRecord[] items)
    {
        this.items = items;
    }

    public void setStatus(Short status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();

    	// Status and type are appended as boxed values, so unset fields print as null, and
    	// Arrays.toString also prints null for a null items array.
    	sb.append(AuthSigner.decode("")).append(status).append(CryptoBox.decode("")).append(type).append(AuthSigner.decode(""));
    	sb.append(Arrays.toString(items)).append(CryptoBox.decode(""));

    	return sb.toString();
    }
}
