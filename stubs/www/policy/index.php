<!DOCTYPE html>
<html lang="fr"><head><meta charset="utf-8"><title>Politique de confidentialité</title></head>
<body><h1>Politique de confidentialité</h1><p>Votre numéro de téléphone sert à retrouver vos documents. Il n'est transmis à personne.</p></body></html>
