/*
 * Row object for the table that links a schedule output to a produced file entry. OBJECT_MAPPER
 * maps the id, outputId and fileEntryId fields to columns, with id as the primary key. One output
 * id can appear on many rows, one per file.
 */
package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

public class ScheduleLinkOutput {
	public final static String TABLE_NAME = "fr_schedule_task_link_output";

    /**
     * ScheduleLinkOutputDAO queries by the field names "outputId" and "fileEntryId", so these
     * mapper names and the strings used there must stay in step.
     */
    public final static ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true),
                new CommonFieldColumnMapper("outputId", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("fileEntryId", Types.BIGINT, new ColumnSize(10))
    });

    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
	private long outputId;
	private long fileEntryId;
	
    public ScheduleLinkOutput() {
    }

    /**
     * Sets only the two link values; id keeps its -1 default.
     */
    public ScheduleLinkOutput(long outputId, long fileEntryId) {
        this.setOutputId(outputId);
        this.setFileEntryId(fileEntryId);
    }
    
    public void setId(long id) {
		this.id = id;
	}
    
    public long getId()
    {
        return id;
    }
    
    public void setOutputId(long outputId) {
		this.outputId = outputId;
	}
    
    public long getOutputId()
    {
        return outputId;
    }
    
    public void setFileEntryId(long fileEntryId) {
		this.fileEntryId = fileEntryId;
	}
    
    public long getFileEntryId()
    {
        return fileEntryId;
    }
}
