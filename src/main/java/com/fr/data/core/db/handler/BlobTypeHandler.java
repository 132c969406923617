/*
 * Binds binary column values and reads them back. setValue turns byte arrays, attachments,
 * streams, Blobs, images, BinaryObjects or any other object into one byte array and binds it as a
 * stream, with an empty array standing for NULL. getValue returns the Blob itself for BLOB columns
 * and otherwise reads the stream into a BinaryObject, falling back to a default image when reading
 * fails.
 */
package com.fr.data.core.db.handler;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.data.core.db.BinaryObject;
import com.fr.stable.Primitive;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.imageio.ImageIO;

public class BlobTypeHandler implements SQLTypeHandler {
    /**
     * Loaded once when the class is initialized and shared by every getValue that fails.
     */
    private static final Image DEFAULT_IMAGE = BaseUtils.readImage("/com/fr/base/images/image.png");
    
    public void setValue(PreparedStatement preparedStatement, int index, Object columnValue, int sqlType) throws SQLException {
        byte[] bs = new byte[0];
        if (columnValue instanceof byte[]) {
            bs = (byte[]) columnValue;
        } else if (columnValue instanceof Attachment) {
            bs = ((Attachment) columnValue).getBytes();
        } else if ((columnValue instanceof InputStream) || (columnValue instanceof Blob)) {
            if (columnValue instanceof Blob) {
                Blob blob = (Blob) columnValue;
                columnValue = blob.getBinaryStream();
            }
            InputStream inputStream = (InputStream) columnValue;
            try {
                // The stream is copied in chunks of 32768 bytes until read returns -1.
                byte[] by = new byte[32768];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int n = -1;
                while ((n = inputStream.read(by)) != -1) {
                    baos.write(by, 0, n);
                }
                bs = baos.toByteArray();
            } catch (IOException ioe) {
                // A read error is logged, not thrown, and the bytes gathered so far are dropped,
                // so the parameter is bound as an empty stream.
                FRContext.getLogger().error(ioe.getMessage(), ioe);
            }
        } else if (columnValue instanceof BufferedImage) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Images are stored as PNG; when ImageIO.write returns false the array stays
                // empty.
                if (ImageIO.write((BufferedImage) columnValue, "png", bos)) {
                    bs = bos.toByteArray();
                    bos.close();
                }
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (columnValue instanceof BinaryObject) {
            bs = ((BinaryObject) columnValue).getBytes();
        } else if (columnValue != null) {
            // Any other value goes through its string form in the default charset; null keeps
            // the empty array.
            bs = (new StringBuffer().append("").append(columnValue)).toString().getBytes();
        }
        setBinaryStream(preparedStatement, index, bs);
    }

    private void setBinaryStream(PreparedStatement preparedStatement, int index, byte[] bs) throws SQLException {
        // An empty array, whether from null input, a failed read or a failed encode, is bound
        // through setNullBinaryStream.
        if (bs.length == 0) {
            setNullBinaryStream(preparedStatement, index);
        } else {
            preparedStatement.setBinaryStream(index, new ByteArrayInputStream(bs), bs.length);
        }
    }

    /** 为了让java.sql.Blob值为null
     */
    private void setNullBinaryStream(PreparedStatement preparedStatement, int index) throws SQLException {
        // A zero length makes the stream carry no bytes even though it wraps a one-byte array.
        preparedStatement.setBinaryStream(index, new ByteArrayInputStream(" ".getBytes()), 0);
    }

    public Object getValue(ResultSet rs, int index, int sqlType) throws SQLException {
        Object result = null;
        if (sqlType == Types.BLOB) {
            result = rs.getBlob(index);
        } else {
            try {
                InputStream inputStream = rs.getBinaryStream(index);
                if(inputStream == null){
                    // A null stream means SQL NULL and is reported as Primitive.NULL.
                    return Primitive.NULL;
                }
                result = new BinaryObject(Utils.inputStream2Bytes(inputStream));
            }catch(Throwable t){
                // Any failure while reading, of any Throwable type, yields the default image
                // instead of an exception.
                result = DEFAULT_IMAGE;
            }
        }
        return result;
    }

}
