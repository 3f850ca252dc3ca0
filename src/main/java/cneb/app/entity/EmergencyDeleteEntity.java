/*
 * Response bean for a person-search delete. status and message are kept as strings, and
 * resultPidList is one string holding pids joined by '&', so callers split it themselves.
 */
package cneb.app.entity;

/**
 * 删除寻人信息（AppSearchPersonDel）的返回：{status:"1", resultPidList:"a&b", message}。
 */
public class EmergencyDeleteEntity {
	private String status;
	private String message;
	private String resultPidList;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResultPidList() {
		return resultPidList;
	}

	public void setResultPidList(String resultPidList) {
		this.resultPidList = resultPidList;
	}
}
