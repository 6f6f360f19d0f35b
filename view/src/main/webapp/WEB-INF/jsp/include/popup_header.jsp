<%@ include file="header.jsp" %>
