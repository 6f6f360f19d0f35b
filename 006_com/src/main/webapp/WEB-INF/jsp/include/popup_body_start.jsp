<body class="popup">
<main>
