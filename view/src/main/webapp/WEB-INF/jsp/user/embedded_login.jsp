<!DOCTYPE html>
<html><body onload="document.forms[0].submit()">
<form method="post" action="/login/embedded">
<c:forTokens items="id,group,url,params" delims="," var="k"><input type="hidden" name="${k}" value="<c:out value="${requestScope[k]}"/>"></c:forTokens>
<noscript><button>OK</button></noscript>
</form>
</body></html>
