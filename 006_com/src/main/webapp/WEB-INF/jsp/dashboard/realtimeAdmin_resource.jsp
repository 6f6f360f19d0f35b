<%@ include file="realtimeAdmin.jsp" %>
